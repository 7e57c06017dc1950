package com.bridatro.fitepl1213.migrationFrags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bridatro.fitepl1213.activity.R

/**
 * Last migration step, shown once the account is linked; the parent's button then starts the game.
 */
class GameUpdatesFragment : BaseMigrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game_updates, container, false)
    }
}
