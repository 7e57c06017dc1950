/*
 * Links a migrating account to the server, or logs it in, using a migration token kept in storage
 * under "checkdjwt". linkAccountsOnActivity picks the link or login endpoint, and every response,
 * parsed or not, goes through handleLinkRequest. In that handler, code 0 stores the new session,
 * reloads data and navigates onward. Code 8 asks for a password and retries through
 * sendMigrationLogin, which feeds the same handler, or sends a password reminder instead. Each
 * request shows the loading view first, and the matching handler dismisses it before acting on the
 * result.
 */
package com.bridatro.fitepl1213.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText

import com.bridatro.fitepl1213.DataStore
import com.bridatro.fitepl1213.FiTConfig
import com.bridatro.fitepl1213.Utils
import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity
import com.bridatro.fitepl1213.activity.FiTHomeScreen
import com.bridatro.fitepl1213.activity.R
import com.bridatro.fitepl1213.activity.TutorialActivity
import com.bridatro.fitepl1213.activity.UserMigrationActivity
import com.bridatro.fitepl1213.views.LoadingView
import com.bridatro.fitepl1213.webClient.SessionManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams

import io.branch.referral.Branch

import org.json.JSONException
import org.json.JSONObject

import cz.msebera.android.httpclient.Header

/**
 * Declared as an object, so it holds no fields of its own; state lives in stored keys and
 * SessionManager.
 */
object AccountLinkManager {

    // MARK: Account Migration / Link Methods
    fun linkAccountsOnActivity(activity: Activity, migrationFlow: Boolean) {
        val migrationToken = Utils.getStoredStringKey(activity, "checkdjwt")
        val sessionManager = SessionManager.getInstance()
        val sessionId = sessionManager.defaultSessionID
        // The URL stays empty when there is no token. In that case no request is sent and the user
        // sees nothing.
        var url = ""
        val params = RequestParams()
        // With a token and an open session, the link endpoint gets both values. With a token but
        // no session, the login endpoint gets only the token.
        if (sessionId != null &&
                sessionId.isNotEmpty() &&
                migrationToken.isNotEmpty()) {
            url = FiTConfig.g_addmigrationlink_url
            params.put("token", migrationToken)
            params.put("sessionid", sessionId)
        } else if (!migrationToken.isEmpty()) {
            url = FiTConfig.g_addmigrationlogin_url
            params.put("token", migrationToken)
        }

        if (url.isNotEmpty()) {
            val connected = Utils.dataConnection(activity)
            if (!connected) {
                Utils.simpleAlert(activity, activity.getString(R.string.offlineerror))
                return
            }

            LoadingView.showLoading(activity, true)

            RequestManager.post(url, params, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                    var resp: JSONObject? = null
                    // The finally block makes sure the handler runs even when the body is not
                    // valid JSON. resp then stays null and the generic failure alert is shown.
                    try {
                        resp = JSONObject(String(responseBody))
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    } finally {
                        handleLinkRequest(resp, activity, migrationFlow)
                    }
                }

                // Network or HTTP failures take the same path as an unparsable body.
                override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                    handleLinkRequest(null, activity, migrationFlow)
                }
            })
        }
    }

    private fun handleLinkRequest(resp: JSONObject?, sender: Activity, showSetPassword: Boolean) {
        LoadingView.dismissLoading()

        resp?.let {
            // A missing responsecode becomes -1 and falls into the else branch.
            val responseCode = it.optInt("responsecode", -1)
            when (responseCode) {
                0 -> {
                    // Success.  Store migration completed, new session id and data
                    Utils.setStoredBooleanKey("hasmigrated", true, sender)
                    Utils.setStoredBooleanKey("hasstartedmigration", false, sender)
                    val data = it.optJSONObject("data")
                    data?.let {
                        val sessionId = it.optString("sessionid", "")
                        val sessionManager = SessionManager.getInstance()
                        // The session is opened and stored before data loading starts, so the load
                        // uses the new session id.
                        sessionManager.openDefaultSession(sessionId)
                        Utils.StoreCurrentSessionId(sender, sessionId)
                        Utils.StoreCurrentUserId(sender, it.optString("userid", ""))

                        val newUser = it.optBoolean("newuser", false)
                        if (newUser) {
                            sendNewUserAnalytics(sender)
                        }

                        Utils.updatePushToken(sender)
                        DataStore.getInstance().clearCaches()
                        LoadManager.getInstance().beginDataLoad(sessionId)
                    }

                    // showSetPassword carries migrationFlow and takes precedence over the server's
                    // createteam flag. In this branch the sender activity is not finished.
                    if (showSetPassword) {
                        val migrationIntent = Intent(sender, UserMigrationActivity::class.java)
                        migrationIntent.putExtra("createteam", true)
                        sender.startActivity(migrationIntent)
                    } else if (data?.optBoolean("createteam", false) == true) {
                        createTeam(sender)
                    } else {
                        loginUser(sender)
                    }
                }

                8 -> {
                    // Prompt to get the password, and login to that user
                    val alertBuilder = AlertDialog.Builder(sender)
                    alertBuilder.setTitle(sender.getString(R.string.obj_accountlinkmanager_linkaccountstitle))
                    alertBuilder.setMessage(sender.getString(R.string.obj_accountlinkmanager_linkaccountsmsg))

                    val input = EditText(sender)
                    // The password variation combined with the text class masks the typed
                    // characters.
                    input.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    input.hint = sender.getString(R.string.password)
                    alertBuilder.setView(input)

                    // The retry keeps the same showSetPassword value and re-enters
                    // handleLinkRequest. Another code 8 would show this prompt again.
                    alertBuilder.setPositiveButton(sender.getString(R.string.ok)) { _, _ ->
                        val pass = input.text.toString()
                        sendMigrationLogin(pass, sender, showSetPassword)
                    }

                    // The negative button, labelled with the reminder title, requests a reminder
                    // email instead of retrying.
                    alertBuilder.setNegativeButton(sender.getString(R.string.reminderTitle)) { _, _ ->
                        sendPasswordReminder(sender)
                    }

                    alertBuilder.show()
                }

                else -> {
                    // The server's description is shown for every other code, or "?" if it has
                    // none.
                    Utils.simpleAlert(sender, it.optString("description", "?"))
                }
            }
        } ?: run {
            Utils.simpleAlert(sender, sender.getString(R.string.vc_additionaldetails_txt_regfailed))
        }
    }

    private fun loginUser(sender: Activity) {
        sender.finish()
        val homeIntent = Intent(sender, FiTHomeScreen::class.java)
        // NEW_TASK combined with CLEAR_TASK starts the home screen as a fresh task, clearing
        // earlier activities.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        sender.startActivity(homeIntent)
    }

    private fun createTeam(sender: Activity) {
        // The home screen is launched first, then the new-team screen and the tutorial are started
        // in that order from the finished sender.
        loginUser(sender)
        val newiTeamIntent = Intent(sender, CreateNewiTeamActivity::class.java)
        sender.startActivity(newiTeamIntent)
        val tutorialIntent = Intent(sender, TutorialActivity::class.java)
        sender.startActivity(tutorialIntent)
    }

    private fun sendNewUserAnalytics(sender: Activity) {

        // Google Analytics tracking for sign up
        val bundle = Bundle()
        // This logs a sign-up event with action "email" and value "1", and is sent only when the
        // server marks the user as new.
        bundle.putString("action", "email")
        bundle.putString(FirebaseAnalytics.Param.VALUE, "1")
        FirebaseAnalytics.getInstance(sender).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)

        // Branch Analytics
        val branch = Branch.getInstance()
        branch.userCompletedAction("Registration")
    }

    private fun sendMigrationLogin(password: String?, sender: Activity, showSetPassword: Boolean) {
        // A null or empty password returns silently, with no request, no alert and no loading
        // view.
        password?.let {
            if (it.isNotEmpty()) {
                val connected = Utils.dataConnection(sender)
                if (!connected) {
                    Utils.simpleAlert(sender, sender.getString(R.string.offlineerror))
                    return
                }

                LoadingView.showLoading(sender, true)
                val params = RequestParams()
                // The token is read again from storage. No session id is sent, so this always uses
                // the login endpoint together with the typed password.
                params.put("token", Utils.getStoredStringKey(sender, "checkdjwt"))
                params.put("password", it)

                RequestManager.post(FiTConfig.g_addmigrationlogin_url, params, object : AsyncHttpResponseHandler() {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                        var resp: JSONObject? = null
                        try {
                            resp = JSONObject(String(responseBody))
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        } finally {
                            handleLinkRequest(resp, sender, showSetPassword)
                        }
                    }

                    override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                        handleLinkRequest(null, sender, showSetPassword)
                    }
                })
            }
        }
    }

    fun sendPasswordReminder(activity: Activity) {
        val connected = Utils.dataConnection(activity)
        if (!connected) {
            Utils.simpleAlert(activity, activity.getString(R.string.offlineerror))
            return
        }

        LoadingView.showLoading(activity, true)

        val params = RequestParams()
        // The reminder goes to the email address stored under "emailaddress".
        params.put("email", Utils.getStoredStringKey(activity, "emailaddress"))

        RequestManager.post(FiTConfig.g_passwordreminder_url, params, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                var resp: JSONObject? = null
                try {
                    resp = JSONObject(String(responseBody))
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                } finally {
                    handleReminderRequested(resp, activity)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                handleReminderRequested(null, activity)
            }
        })
    }

    private fun handleReminderRequested(resp: JSONObject?, sender: Activity) {
        LoadingView.dismissLoading()
        resp?.let {
            // The server's description is shown whatever the response code is.
            Utils.simpleAlert(sender, it.optString("description", "?"))
        } ?: run {
            Utils.simpleAlert(sender, sender.getString(R.string.requestFailed))
        }
    }
}
