package com.bridatro.fitepl1213.webclient;

import java.util.ArrayList;

/**
 * The e-mail addresses a mini-league invitation goes to. getData is the live list, which the
 * screen's adapter shows.
 */
public class InvitationData {

	private final ArrayList<String> data = new ArrayList<String>();

	public ArrayList<String> getData() {
		return data;
	}

	public void addItem(String email) {
		data.add(email);
	}

	public void removeItem(int position) {
		data.remove(position);
	}
}
