package com.bridatro.fitepl1213.migrationFrags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bridatro.fitepl1213.activity.R

/**
 * First migration step: tells the manager the account is changing. It collects nothing, so the
 * base validateFrag and buildData apply.
 */
class AccountChangesFragment : BaseMigrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_changes, container, false)
    }
}
