package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows for the e-mail addresses to invite, one line each.
 */
public class InviteFriendsAdapter extends ArrayAdapter<String> {

	public InviteFriendsAdapter(Activity context, List<String> emails) {
		super(context, android.R.layout.simple_list_item_1, emails);
	}
}
