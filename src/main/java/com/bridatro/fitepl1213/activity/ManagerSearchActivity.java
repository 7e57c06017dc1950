/*
 * Lists manager search results passed in the "searchResults" parcelable extra through
 * ManagerSearchListAdapter. viewMgrBtnPressed takes a row position: the current user's own row
 * closes the list, and any other row opens ManagerActivity for that manager.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.ManagerSearchListAdapter;
import com.bridatro.fitepl1213.model.ManagerSearchModel;

import java.util.ArrayList;

public class ManagerSearchActivity extends ListActivity {

    private ArrayList<ManagerSearchModel> mManagers;
    private ManagerSearchListAdapter mListAdapater;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_managersearchlist);

        mContext = this;

        Intent intent = getIntent();
        if (intent.hasExtra("searchResults")) {
            // Without this extra, mManagers stays null when it is passed to the adapter.
            mManagers = intent.getParcelableArrayListExtra("searchResults");
        }

        mListAdapater = new ManagerSearchListAdapter(this, mManagers);
        setListAdapter(mListAdapater);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void viewMgrBtnPressed(int position) {
        // Positions past the end of the list are ignored.
        if (position<mManagers.size()) {
            //View the manager
            if (Utils.getCurrentUserId(mContext).equalsIgnoreCase(mManagers.get(position).getUserid())) {
                onBackPressed();
            } else {
                Intent intent = new Intent(this, ManagerActivity.class);
                // The string id is parsed to an int for "otherManagerId"; a non-numeric id throws
                // NumberFormatException.
                intent.putExtra("otherManagerId",Integer.parseInt(mManagers.get(position).getUserid()));
                startActivity(intent);

            }
        }
    }
}
