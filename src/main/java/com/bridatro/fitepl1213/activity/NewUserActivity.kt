/*
 * Collects a user's personal details and registers them, either as a new sign-up or, when an
 * existing user's JSON arrives in the launching intent, as the completion of that user's
 * registration. onCreate binds the views and, in completion mode, pre-fills them through
 * displayUser. confirmPressed runs validateDetails and then chooses sendReg or sendCompletedReg.
 * Each of those posts a JSON body and hands the parsed reply, on the UI thread, to its matching
 * handler, which stores the token and links accounts or shows an alert. The dob Calendar,
 * supportedTeam and updatedFavourites are shared across these steps and are merged into the
 * request only at submission.
 */
package com.bridatro.fitepl1213.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.bridatro.fitepl1213.FiTConfig
import com.bridatro.fitepl1213.Utils
import com.bridatro.fitepl1213.manager.AccountLinkManager
import com.bridatro.fitepl1213.manager.RequestMgr
import com.bridatro.fitepl1213.views.LoadingView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity passes itself as both the click listener and the date-set listener, so onClick and
 * onDateSet receive every event it registers.
 */
class NewUserActivity : Activity(), View.OnClickListener, DatePickerDialog.OnDateSetListener {
    companion object {
        /**
         * Intent extra key for a JSON string of an existing user; if it is present and parses, the
         * screen switches into completion mode.
         */
        const val EXISTING_USER_DETAILS = "existinguserdetails"
        /**
         * Request code for the team picker; onActivityResult only acts on results carrying this
         * code.
         */
        const val SELECT_SUPPORTS = 3
    }

    private lateinit var navTitle: TextView

    private lateinit var firstNameFld: EditText
    private lateinit var lastNameFld: EditText
    private lateinit var emailFld: EditText
    private lateinit var passwordFld: EditText
    private lateinit var dateOfBirthFld: EditText
    private lateinit var teamSupportedFld: EditText

    private lateinit var offersBtn: ImageButton
    private lateinit var updatesBtn: ImageButton

    private lateinit var termsBtn: TextView

    /**
     * Holds the chosen date of birth. The request body is formatted from this Calendar, while the
     * text field only displays it.
     */
    private val dob = Calendar.getInstance()

    /**
     * The single supported team, kept apart from the other favourites and appended to a copy of
     * them when a request is built.
     */
    private var supportedTeam: JsonObject? = null
    /**
     * Favourites other than the supported team, rebuilt from the existing user's data in
     * displayUser.
     */
    private var updatedFavourites: JsonArray? = null

    /**
     * Non-null means completion mode: the password is hidden and not validated, and confirmPressed
     * posts to the completion endpoint.
     */
    private var existingUserDetails: JSONObject? = null

    /**
     * Acts only on a SELECT_SUPPORTS result with RESULT_OK where both extras are non-empty;
     * anything else, including cancel, keeps the previous team.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            SELECT_SUPPORTS -> when (resultCode) {
               Activity.RESULT_OK -> if (data != null) {
                    val name: String = data.getStringExtra("favTeamName") ?: ""
                   val id: String = data.getStringExtra("favTeamId") ?: ""

                    if (name.isNotEmpty() && id.isNotEmpty()) {
                        val team = JsonObject()

                        // The object is assigned before it is filled, which works because
                        // supportedTeam refers to the same JsonObject the properties are then
                        // added to.
                        supportedTeam = team
                        team.addProperty("name", name)
                        team.addProperty("id", id)
                        team.addProperty("type", "team")

                        // Only the name is shown; the id needed for the request stays in
                        // supportedTeam.
                        teamSupportedFld.setText(name)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_user)

        // nav
        navTitle = findViewById(R.id.navtitle_registrationactivity) as TextView

        // texts
        firstNameFld = findViewById(R.id.regFirstnameFld) as EditText
        lastNameFld = findViewById(R.id.regLastnameFld) as EditText
        emailFld = findViewById(R.id.regEmailAddressFld) as EditText
        passwordFld = findViewById(R.id.regPasswordFld) as EditText
        dateOfBirthFld = findViewById(R.id.regDobFld) as EditText
        // Taps on the date field go to onClick, which opens a DatePickerDialog rather than relying
        // on typed text.
        dateOfBirthFld.setOnClickListener(this)

        teamSupportedFld = findViewById(R.id.teamSupportedFld) as EditText

        // buttons
        updatesBtn = findViewById(R.id.regUpdatesBtn) as ImageButton
        updatesBtn.setOnClickListener(this)
        offersBtn = findViewById(R.id.regOffersBtn) as ImageButton
        offersBtn.setOnClickListener(this)

        termsBtn = findViewById(R.id.termsBtn) as TextView
        termsBtn.setOnClickListener(this)

        // default date of birth is 18 years ago
        dob.set(Calendar.YEAR, dob.get(Calendar.YEAR) - 18)

        updatedFavourites = JsonArray()

        // If the JSON fails to parse, the exception is only printed and existingUserDetails stays
        // null, so the screen behaves as a new registration.
        val user = getIntent().getStringExtra(EXISTING_USER_DETAILS)
        if (user != null) {
            try {
                existingUserDetails = JSONObject(user)

                navTitle.setText(getString(R.string.completeRegistration))

                // Hidden because the completion request never sends a password and validateDetails
                // skips the password checks in this mode.
                passwordFld.setVisibility(View.GONE)

                displayUser()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Pre-fills the form from existingUserDetails. An empty dob or "0000-00-00" is skipped, and a
     * date that fails to parse leaves the field empty. Among the favourites, the first one typed
     * "team" becomes supportedTeam; every other entry goes into updatedFavourites. For example,
     * [team A, team B, other C] gives supportedTeam A and updatedFavourites [B, C].
     */
    private fun displayUser() {
        firstNameFld.setText(existingUserDetails?.optString("firstname", ""))
        lastNameFld.setText(existingUserDetails?.optString("lastname", ""))
        emailFld.setText(existingUserDetails?.optString("email", ""))

        val orgDate = existingUserDetails?.optString("dob")
        if (orgDate != null && !orgDate.isEmpty() && orgDate != "0000-00-00") {
            try {
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(orgDate)
                dob.setTime(date)

                // Reuses the date-set callback with a null view so that the field gets the same
                // day/month/year text as a manual pick; onDateSet never reads the view.
                this.onDateSet(null, dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Reset so that the loop below starts from an empty list.
        updatedFavourites = JsonArray()

        val faves = existingUserDetails?.optJSONArray("favourites")
        if (faves != null) {
            for (j in 0..faves.length() - 1) {
                val fave = faves.optJSONObject(j)
                if (fave != null) {
                    if (fave.optString("type", "") == "team" && supportedTeam == null) {
                        val team = JsonObject()

                        supportedTeam = team
                        team.addProperty("name", fave.optString("name", ""))
                        team.addProperty("id", fave.optString("id", ""))
                        team.addProperty("type", "team")

                        teamSupportedFld.setText(fave.optString("name", ""))
                    } else {
                        val item = JsonObject()

                        item.addProperty("name", fave.optString("name", ""))
                        item.addProperty("id", fave.optString("id", ""))
                        item.addProperty("type", "team")

                        updatedFavourites?.add(item)
                    }
                }
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one alert shows at a
     * time. Empty checks compare against "" exactly, so whitespace-only input passes. In new-user
     * mode the password must be non-empty and at least 6 characters long, so a 5-character
     * password is rejected.
     */
    private fun validateDetails(): Boolean {
        val firstName = firstNameFld.getText().toString()
        val lastName = lastNameFld.getText().toString()
        val email = emailFld.getText().toString()
        val password = passwordFld.getText().toString()
        // This local shadows the dob Calendar; the check is on the displayed text, which is only
        // set through onDateSet.
        val dob = dateOfBirthFld.getText().toString()

        if (firstName == "") {
            Utils.simpleAlert(this, getString(R.string.firstnamemissing))

            return false
        }
        if (lastName == "") {
            Utils.simpleAlert(this, getString(R.string.lastnamemissing))
            return false
        }
        if (email == "") {
            Utils.simpleAlert(this, getString(R.string.emailaddressismissing))
            return false
        }
        if (!Utils.isEmailValid(email)) {
            Utils.simpleAlert(this, getString(R.string.emailaddressappearstobeinvalid))
            return false
        }
        if (existingUserDetails == null) {
            if (password.isEmpty()) {
                Utils.simpleAlert(this, getString(R.string.passwordismissing))
                return false
            }

            if (password.length < 6) {
                Utils.simpleAlert(this, getString(R.string.passwordmustbeatleast))
                return false
            }
        }
        if (dob == "") {
            Utils.simpleAlert(this, getString(R.string.dobmissing))
            return false
        }
        return true
    }

    /**
     * Builds the new-user request, which includes the password and the brand, source and platform
     * values from FiTConfig. Age is stored locally before the connection check, so it is saved
     * even when the device is offline and nothing is sent.
     */
    private fun sendReg() {
        val request = JsonObject()

        request.addProperty("firstname", firstNameFld.getText().toString())
        request.addProperty("lastname", lastNameFld.getText().toString())
        request.addProperty("email", emailFld.getText().toString())
        request.addProperty("password", passwordFld.getText().toString())
        request.addProperty("dob", SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(dob.getTime()))

        val age = Utils.getAge(dob.getTime())

        Utils.setStoredIntegerKey("age", age, this)

        request.addProperty("brand", FiTConfig.g_brand)
        request.addProperty("source", FiTConfig.g_source)
        request.addProperty("platform", FiTConfig.kPlatform)

        // Works on a deep copy so that adding supportedTeam never changes updatedFavourites;
        // pressing confirm again after a failure does not add the team twice.
        var favourites = updatedFavourites?.deepCopy()

        if (supportedTeam != null) {
            favourites?.add(supportedTeam)
        }
        request.add("favourites", favourites)

        val optins = JsonObject()

        // Terms are always sent as accepted, while the two contact opt-ins mirror the selected
        // state that onClick toggles.
        optins.addProperty("terms", true)
        optins.addProperty("fitcontact", updatesBtn.isSelected())
        optins.addProperty("facontact", offersBtn.isSelected())

        request.add("optins", optins)

        // When offline, only an alert is shown and the loading view is never opened.
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, true)

            // The handler is run through runOnUiThread because it dismisses the loading view and
            // shows dialogs.
            RequestMgr.postRequest(this, FiTConfig.g_checkdregister_url, request) { success, httpCode, response ->
                runOnUiThread {
                    var checkdResponse: JSONObject? = null

                    // The finally block makes sure the handler runs, and the loading view is
                    // dismissed, even when the body is not valid JSON; the handler then gets null
                    // and shows the generic failure alert.
                    if (success) {
                        try {
                            val responseString = response as String
                            checkdResponse = JSONObject(responseString)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } finally {
                            handleCheckdRegistrationComplete(checkdResponse)
                        }
                    } else {
                        handleCheckdRegistrationComplete(checkdResponse)
                    }
                }
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror))
        }
    }

    /**
     * Dismisses the loading view first. A missing code reads as -1 and falls to the message
     * branch. On success it stores the token and the returned email, then hands off to
     * AccountLinkManager. A duplicate-email code shows an alert whose button closes the activity.
     * Any other code shows the server's message, or "?" if none is given.
     */
    internal fun handleCheckdRegistrationComplete(response: JSONObject?) {
        LoadingView.dismissLoading()

        if (response != null) {
            val code = response.optInt("code", -1)
            if (code == FiTConfig.kUPSuccess) {
                val jwt = response.optString("token", "")

                Utils.setStoredStringKey("checkdjwt", jwt, this)

                val email = response.optString("email", "")

                Utils.setStoredStringKey("emailaddress", email, this)

                AccountLinkManager.linkAccountsOnActivity(this, false)
            } else {
                if (code == FiTConfig.kUPErrorDuplicateEmail) {
                    Utils.simpleAlert(this, getString(R.string.vc_personaldetails_txt_duplicateemail), DialogInterface.OnClickListener { dialogInterface, i -> finish() })
                } else {
                    val message = response.optString("message", "?")

                    Utils.simpleAlert(this, message)
                }
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.vc_additionaldetails_txt_regfailed))
        }
    }

    /**
     * Same body as sendReg except that it omits the password and the brand, source and platform
     * fields, posts to the completion URL and replies through handleCheckdComplete.
     */
    private fun sendCompletedReg() {
        val request = JsonObject()

        request.addProperty("firstname", firstNameFld.getText().toString())
        request.addProperty("lastname", lastNameFld.getText().toString())
        request.addProperty("email", emailFld.getText().toString())
        request.addProperty("dob", SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(dob.getTime()))

        val age = Utils.getAge(dob.getTime())

        Utils.setStoredIntegerKey("age", age, this)

        var favourites = updatedFavourites?.deepCopy()
        if (supportedTeam != null) {
            favourites?.add(supportedTeam)
        }
        request.add("favourites", favourites)

        val optins = JsonObject()

        optins.addProperty("terms", true)
        optins.addProperty("fitcontact", updatesBtn.isSelected())
        optins.addProperty("facontact", offersBtn.isSelected())

        request.add("optins", optins)


        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, true)

            RequestMgr.postRequest(this, FiTConfig.g_checkdcompletereg_url, request) { success, httpCode, response ->
                runOnUiThread {
                    var checkdResponse: JSONObject? = null

                    if (success) {
                        try {
                            val responseString = response as String
                            checkdResponse = JSONObject(responseString)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } finally {
                            handleCheckdComplete(checkdResponse)
                        }
                    } else {
                        handleCheckdComplete(checkdResponse)
                    }
                }

            }
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror))
        }
    }

    /**
     * Mirrors handleCheckdRegistrationComplete but stores only the token, not an email address
     * from the response.
     */
    internal fun handleCheckdComplete(response: JSONObject?) {
        LoadingView.dismissLoading()

        if (response != null) {
            val code = response.optInt("code", -1)
            if (code == FiTConfig.kUPSuccess) {
                val jwt = response.optString("token", "")

                Utils.setStoredStringKey("checkdjwt", jwt, this)

                AccountLinkManager.linkAccountsOnActivity(this, false)
            } else {
                if (code == FiTConfig.kUPErrorDuplicateEmail) {
                    Utils.simpleAlert(this, getString(R.string.vc_personaldetails_txt_duplicateemail), DialogInterface.OnClickListener { dialogInterface, i -> finish() })
                } else {
                    val message = response.optString("message", "?")

                    Utils.simpleAlert(this, message)
                }
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.vc_additionaldetails_txt_regfailed))
        }
    }

    /**
     * Nothing is sent unless validation passes; the mode set in onCreate then picks the endpoint.
     */
    fun confirmPressed(v: View) {
        if (validateDetails()) {
            if (existingUserDetails != null) {
                sendCompletedReg()
            } else {
                sendReg()
            }
        }
    }

    /**
     * Passes the current team's id to the picker when one is set; the picker's choice comes back
     * through onActivityResult under SELECT_SUPPORTS.
     */
    fun startSupportedTeamActivity(view: View) {
        val supportsIntent = Intent(this, TeamSupportedActivity::class.java)
        if (supportedTeam != null) {
            val favouriteTeamId = supportedTeam?.get("id")?.getAsString()
            supportsIntent.putExtra("favTeamId", favouriteTeamId)
        }

        startActivityForResult(supportsIntent, SELECT_SUPPORTS)
    }

    /**
     * Dispatches by reference identity against the stored views; a view that matches none of them
     * is ignored.
     */
    override fun onClick(v: View?) {
        if (v === dateOfBirthFld) {
            // show the date picker
            val dlg = DatePickerDialog(this, this, dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH))
            val picker = dlg.getDatePicker()
            // Caps the picker at the current moment so that no future birth date can be chosen.
            picker.setMaxDate(System.currentTimeMillis()) // no dates after today
            dlg.show()
        } else if (v === updatesBtn) {
            // The toggled selected state is read directly as the opt-in value when a request is
            // built.
            updatesBtn.setSelected(!updatesBtn.isSelected())
        } else if (v === offersBtn) {
            offersBtn.setSelected(!offersBtn.isSelected())
        } else if (v === termsBtn) {
            try {
                val options = arrayOf(getString(R.string.termsandconditions), getString(R.string.privacypolicy), getString(R.string.cookies))

                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.app_name))
                // The item index matches the options array: 0 opens terms, 1 opens the privacy
                // policy, and any other index opens cookies.
                builder.setItems(options) { dialog, which ->
                    val intent = Intent(this, FiTGenericWebview::class.java)
                    when (which) {
                        0 -> intent.putExtra("url", "http://www.league-site.example/termsofservice.html")
                        1 -> intent.putExtra("url", "http://www.league-site.example/privacypolicy.html")
                        else -> intent.putExtra("url", "http://www.league-site.example/cookiesuse.html")
                    }

                    startActivity(intent)
                }

                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Stores the zero-based month as given but shows it one-based in day/month/year order; day 5
     * with monthOfYear 0 displays as "5/1/" followed by the year.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        dob.set(Calendar.YEAR, year)
        dob.set(Calendar.MONTH, monthOfYear)
        dob.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        val dobStr = StringBuilder().append(dayOfMonth).append("/").append(monthOfYear + 1).append("/").append(year)
        dateOfBirthFld.setText(dobStr)
    }
}
