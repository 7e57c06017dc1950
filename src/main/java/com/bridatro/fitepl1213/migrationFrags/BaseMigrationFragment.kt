/*
 * Base for the screens hosted by UserMigrationActivity. On attach it binds the host activity. On
 * resume it hides the keyboard and asks the host to refresh its UI for this fragment. Subclasses
 * override validateFrag and buildData to check and export their input.
 */
package com.bridatro.fitepl1213.migrationFrags

import android.app.Fragment
import android.content.Context
import com.bridatro.fitepl1213.activity.UserMigrationActivity
import com.google.gson.JsonObject

open class BaseMigrationFragment : Fragment() {

    lateinit var parent: UserMigrationActivity
    var title = ""

    interface BaseMigrationFragmentInteractionListener {
        fun showLoading()
        fun dismissLoading()
        fun updateParentUI(frag: BaseMigrationFragment)
    }

    //setup
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to any other context throws, so parent is set before onResume and onPause use
        // it.
        parent = if (context is UserMigrationActivity) {
            context
        } else throw RuntimeException(context.toString() + "context must be UserMigrationActivity")
    }

    override fun onResume() {
        super.onResume()

        try {
            parent.hideKeyboard()
            parent.updateParentUI(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()

       try {
           parent.hideKeyboard()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    open fun validateFrag(): Boolean {
        return true
    }

    open fun buildData(): JsonObject{
        return JsonObject()
    }
}
