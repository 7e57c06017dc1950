/*
 * Runs a step-by-step account migration screen, showing one fragment at a time in a container and
 * keeping its own list of shown fragments so the next and back buttons know which step is current.
 * An intent flag picks the first step. Next moves from the account step to manager details, then
 * posts the validated details to a registration URL; any other step leaves for the home screen.
 * The server reply either stores a token and links accounts or shows an alert. Team selection runs
 * as a separate activity, and its result goes to the details fragment on top of the list.
 */
package com.bridatro.fitepl1213.activity

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bridatro.fitepl1213.FiTConfig
import com.bridatro.fitepl1213.Utils
import com.bridatro.fitepl1213.pushFragment
import com.bridatro.fitepl1213.setFragment
import com.bridatro.fitepl1213.R
import com.bridatro.fitepl1213.manager.AccountLinkManager
import com.bridatro.fitepl1213.manager.RequestMgr
import com.bridatro.fitepl1213.migrationFrags.AccountChangesFragment
import com.bridatro.fitepl1213.migrationFrags.BaseMigrationFragment
import com.bridatro.fitepl1213.migrationFrags.GameUpdatesFragment
import com.bridatro.fitepl1213.migrationFrags.ManagerDetailsFragment
import com.bridatro.fitepl1213.views.LoadingView
import com.google.gson.JsonObject

import org.json.JSONException
import org.json.JSONObject

class UserMigrationActivity : BaseActivity(), BaseMigrationFragment.BaseMigrationFragmentInteractionListener {

    private lateinit var migrationNavLogo: ImageView
    private lateinit var migrationNavTitle: TextView
    private lateinit var largePositiveBtn: Button
    private lateinit var positiveNegativeBtnLayout: LinearLayout

    /**
     * Mirrors the fragments shown in the container; the last element is treated as the current
     * step by next, back and activity results, so every show or pop must update this list too.
     */
    private val fragStack = ArrayList<Fragment>()



    /**
     * Read once in onCreate; it picks the first step and decides whether team creation opens after
     * the final step.
     */
    private var shouldCreateTeam: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Missing extras become empty strings, so a result without both a name and an id is
        // dropped. It is delivered only when manager details is the top fragment; otherwise it is
        // ignored.
        if (requestCode == SELECT_SUPPORTS && resultCode == Activity.RESULT_OK) {
            if (data != null){
                val teamname = data.getStringExtra("favTeamName") ?: ""
                val teamId = data.getStringExtra("favTeamId") ?: ""
                if (teamname.isNotEmpty() && teamId.isNotEmpty()) {
                    val imDetails = JsonObject().apply {
                        addProperty("name", teamname)
                        addProperty("id", teamId)
                        addProperty("type", "team")
                    }
                    (fragStack.lastOrNull() as? ManagerDetailsFragment)?.updateTeamSupported(imDetails)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_migration)

        migrationNavLogo = findViewById(R.id.migrationNavLogo)
        migrationNavTitle = findViewById(R.id.migrationNavTitle)
        largePositiveBtn = findViewById(R.id.migrationPositiveLargeBtn)
        positiveNegativeBtnLayout = findViewById(R.id.positiveNegativeBtnLayout)


        // An absent extra reads as false, so the screen then starts at the account changes step.
        shouldCreateTeam = intent.getBooleanExtra(CREATE_TEAM, false)

        // Initialize with the first fragment
        if (shouldCreateTeam) {
            presentFragment(GameUpdatesFragment())
        } else {
            presentFragment(AccountChangesFragment())
        }
    }


    override fun onBackPressed() {
        // The entry is removed before super pops the fragment, which keeps the list matching the
        // container. The newly exposed fragment then gets onResume called directly so it can
        // refresh the parent UI. With an empty list the press is ignored.
        fragStack.lastOrNull()?.let {frag ->
            fragStack.remove(frag)
            super.onBackPressed()
            fragStack.lastOrNull()?.onResume()
        }
    }

    private fun presentFragment(frag: Fragment) {
        // Restarts the list with this one fragment, so back has nothing earlier to return to.
        fragStack.clear()
        fragStack.add(frag)
        val floatView = findViewById<FrameLayout>(R.id.migrationFragContainer)
        setFragment(frag, floatView.id)
    }

    private fun addFragmentToStack(frag: Fragment){
        // Appended rather than replacing, so back returns to the previous step.
        fragStack.add(frag)
        val fragContainer = findViewById<FrameLayout>(R.id.migrationFragContainer)
        pushFragment(frag, fragContainer.id)
    }

    private fun acceptTermsPressed(userdata: JsonObject){
        // The connection is checked before the loading overlay appears.
        // handleCheckdMigrationComplete dismisses that overlay on every path of the callback.
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, true)
            RequestMgr.postRequest(this, FiTConfig.g_checkdregister_url, userdata) { success, errorMsg, data ->
                runOnUiThread {
                    if (success) {
                        var json: JSONObject? = null
                        try {
                            // If the body fails to parse, json stays null and finally passes null.
                            // A malformed reply therefore gets the same registration-failed alert
                            // as a failed request.
                            json = JSONObject(data as String)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } finally {
                            handleCheckdMigrationComplete(json)
                        }
                    } else {
                        handleCheckdMigrationComplete(null)
                    }
                }
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror))
        }
    }

    fun handleCheckdMigrationComplete(response: JSONObject?) {
        LoadingView.dismissLoading()
        if (response != null) {
            // A reply without a code reads as -1. Unless that matches one of the config constants,
            // it falls to the else branch and shows the server message.
            when (response.optInt("code", -1)) {
                FiTConfig.kUPSuccess -> {
                    // The token is stored under checkdjwt before linking, and as an empty string
                    // if the reply has none.
                    Utils.setStoredStringKey("checkdjwt", response.optString("token", ""), this)
                    AccountLinkManager.linkAccountsOnActivity(this, true)
                }
                FiTConfig.kUPErrorDuplicateEmail -> {
                    Utils.simpleAlert(
                        this,
                        getString(R.string.vc_personaldetails_txt_duplicateemail)
                    ) { _, _ ->
                        finish()
                    }
                }
                else -> {
                    Utils.simpleAlert(this, response.optString("message", "?"))
                }
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.vc_additionaldetails_txt_regfailed))
        }
    }

    fun nextBtnPressed(v: View) {
        // Dispatches on the top fragment. From the account step, the first press pushes manager
        // details; the second press validates and posts it. Game updates, or any other fragment,
        // takes the else branch.
        when (val currentFragment = fragStack.lastOrNull()) {
            null -> {}
            is AccountChangesFragment -> addFragmentToStack(ManagerDetailsFragment())
            is ManagerDetailsFragment -> if (currentFragment.validateFrag()) acceptTermsPressed(currentFragment.buildData())
            else -> {
                finish()

                startActivity(Intent(this, FiTHomeScreen::class.java))
                // Started after the home screen, so team creation opens on top of it.
                if (shouldCreateTeam) {
                    val intent = Intent(this, CreateNewiTeamActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    fun backBtnPressed(v: View) {
        onBackPressed()
    }

    /**
     * Fragments call this to set the header and buttons. Every branch shows the large button and
     * hides the paired button layout; only the logo or title and the button text differ.
     */
    override fun updateParentUI(frag: BaseMigrationFragment) {
        when (frag) {
            is AccountChangesFragment -> {
                migrationNavLogo.visibility = View.VISIBLE
                migrationNavTitle.visibility = View.GONE
                largePositiveBtn.text = getString(R.string.vc_usermigration_btn_confirmmydetails)
                largePositiveBtn.visibility = View.VISIBLE
                positiveNegativeBtnLayout.visibility = View.GONE
            }
            is ManagerDetailsFragment -> {
                migrationNavTitle.text = getString(R.string.vc_usermigration_nav_managerdetails)
                migrationNavLogo.visibility = View.GONE
                migrationNavTitle.visibility = View.VISIBLE
                largePositiveBtn.text = getString(R.string.vc_usermigration_btn_confirm)
                largePositiveBtn.visibility = View.VISIBLE
                positiveNegativeBtnLayout.visibility = View.GONE
            }
            else -> {
                migrationNavTitle.text = getString(R.string.vc_usermigration_nav_gameupdates)
                migrationNavLogo.visibility = View.GONE
                migrationNavTitle.visibility = View.VISIBLE
                largePositiveBtn.text = getString(R.string.vc_usermigration_btn_playgame)
                largePositiveBtn.visibility = View.VISIBLE
                positiveNegativeBtnLayout.visibility = View.GONE
            }
        }
    }

    fun startTeamSelection(supportsTeamId: String?) {
        val intent = Intent(this, TeamSupportedActivity::class.java)
        // Passes the current id, possibly null, under the same favTeamId key the result is read
        // from.
        intent.putExtra("favTeamId", supportsTeamId)
        startActivityForResult(intent, SELECT_SUPPORTS)
    }

    companion object {
        const val CREATE_TEAM = "createteam" //bool
        /**
         * Request code matched in onActivityResult to route the team picker's result.
         */
        const val SELECT_SUPPORTS = 3

    }
}
