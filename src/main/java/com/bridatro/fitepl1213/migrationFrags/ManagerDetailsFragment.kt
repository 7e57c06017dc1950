/*
 * Collects a manager's profile details for migration, starting from the profile fetched from the
 * server and letting the user edit it before it is sent. onResume triggers loadData, whose
 * response is handled by handleProfileResponse, which fills the text fields, the dob calendar and
 * the supported team. The dob calendar, supportedTeam and userDetails are shared between loading,
 * the picker callbacks and buildData. validateFrag checks the visible fields, and buildData merges
 * the edits and opt-in toggles back into a copy of the loaded profile.
 */
package com.bridatro.fitepl1213.migrationFrags

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.TextView

import com.bridatro.fitepl1213.FiTConfig
import com.bridatro.fitepl1213.Utils
import com.bridatro.fitepl1213.activity.FiTGenericWebview
import com.bridatro.fitepl1213.activity.R
import com.bridatro.fitepl1213.manager.RequestManager
import com.bridatro.fitepl1213.views.LoadingView
import com.bridatro.fitepl1213.views.MgrDetailsTxtFld
import com.bridatro.fitepl1213.webClient.SessionManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.loopj.android.http.AsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header

import androidx.appcompat.app.AlertDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class ManagerDetailsFragment : BaseMigrationFragment(), MgrDetailsTxtFld.MgrDetailsTxtFldDelegate, DatePickerDialog.OnDateSetListener {

    private lateinit var firstnameFld: MgrDetailsTxtFld
    private lateinit var lastnameFld: MgrDetailsTxtFld
    private lateinit var emailFld: MgrDetailsTxtFld
    private lateinit var dobFld: MgrDetailsTxtFld
    private lateinit var teamSupportedFld: MgrDetailsTxtFld
    private lateinit var fitCommsBtn: TextView
    private lateinit var faCommsBtn: TextView
    /**
     * Holds a copy of the profile's "data" object. It stays null until a response with
     * responsecode 0 and a data object arrives, so onResume retries the load until then, and
     * buildData uses it as the base for its result.
     */
    private var userDetails: JSONObject? = null
    /**
     * Holds the date of birth shared by the picker, the profile load and buildData. It starts as
     * the current time and is moved back 18 years in onViewCreated.
     */
    private val dob = Calendar.getInstance()
    /**
     * Holds the team sent as the single "favourites" entry in buildData. It stays null until
     * updateTeamSupported is called.
     */
    private var supportedTeam: JsonObject? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manager_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dob.set(Calendar.YEAR, dob.get(Calendar.YEAR) - 18) //by default, set dob to 18 years ago

        firstnameFld = view.findViewById(R.id.migrationFirstnameFld)
        firstnameFld.configure(MgrDetailsTxtFld.ManagerDetails.EFirstnameFld, this)
        lastnameFld = view.findViewById(R.id.migrationLastnameFld)
        lastnameFld.configure(MgrDetailsTxtFld.ManagerDetails.ELastnameFld, this)
        emailFld = view.findViewById(R.id.migrationEmailFld)
        emailFld.configure(MgrDetailsTxtFld.ManagerDetails.EEmailFld, this)
        dobFld = view.findViewById(R.id.migrationDobFld)
        dobFld.configure(MgrDetailsTxtFld.ManagerDetails.EDobFld, this)
        teamSupportedFld = view.findViewById(R.id.migrationTeamSupportedFld)
        teamSupportedFld.configure(MgrDetailsTxtFld.ManagerDetails.ESupportsFld, this)

        fitCommsBtn = view.findViewById(R.id.fitCommsBtn)
        // Each tap flips the selected state, and buildData reads that state as the opt-in value.
        fitCommsBtn.setOnClickListener { it.isSelected = !it.isSelected }
        faCommsBtn = view.findViewById(R.id.faCommsBtn)
        faCommsBtn.findViewById<TextView>(R.id.faCommsBtn).setOnClickListener { it.isSelected = !it.isSelected }

        view.findViewById<TextView>(R.id.termsBtn).setOnClickListener {
            activity?.let {activity ->

                val items = arrayOf(getString(R.string.termsandconditions), getString(R.string.privacypolicy), getString(R.string.cookies))

                val builder = AlertDialog.Builder(activity)
                builder.setTitle(getString(R.string.app_name))
                // The index follows the order of items, so 0 is terms and 1 is privacy. Else
                // covers index 2, the cookies entry.
                builder.setItems(items) { dialog, i ->

                    when (i) {
                        1 -> {//Privacy Policy
                            val intent = Intent(this@ManagerDetailsFragment.activity, FiTGenericWebview::class.java)
                            intent.putExtra("url", "http://www.matchday-site.example/privacypolicy.html")
                            this@ManagerDetailsFragment.activity?.startActivity(intent)
                        }
                        0 -> {//Terms
                            val intent = Intent(this@ManagerDetailsFragment.activity, FiTGenericWebview::class.java)
                            intent.putExtra("url", "http://www.matchday-site.example/termsofservice.html")
                            this@ManagerDetailsFragment.activity?.startActivity(intent)
                        }
                        else -> {//Cookies policy
                            val intent = Intent(this@ManagerDetailsFragment.activity, FiTGenericWebview::class.java)
                            intent.putExtra("url", "http://www.matchday-site.example/cookiesuse.html")
                            this@ManagerDetailsFragment.activity?.startActivity(intent)
                        }
                    }
                }
                builder.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // No load is started while the view is being reused after a successful fetch. A failed or
        // rejected fetch leaves userDetails null, so the load runs again on the next resume.
        if (userDetails == null) loadData()
    }

    /**
     * Returns the loaded profile with the edited fields, dob, favourites, brand, source, platform
     * and opt-ins added or overwritten.
     */
    override fun buildData(): JsonObject {
        var retval = JsonObject()

        try {
            val parser = JsonParser()
            // Round-trips through a string to turn the org.json object into a Gson object. If
            // userDetails is null, "null" does not parse to an object and the empty JsonObject is
            // returned.
            var ob = parser.parse(userDetails.toString()).asJsonObject
            // retval is pointed at ob before any property is added. An exception partway through
            // therefore returns a partly updated object rather than an empty one.
            retval = ob

            ob.addProperty("firstname", firstnameFld.txtFldField.text.toString())
            ob.addProperty("lastname", lastnameFld.txtFldField.text.toString())
            ob.addProperty("email", emailFld.txtFldField.text.toString())
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            // Only the date part is written, for example "yyyy-MM-dd". The time of day held in the
            // calendar is dropped.
            ob.addProperty("dob", formatter.format(dob.time))

            // Without a chosen team, any "favourites" already present in the loaded profile are
            // kept unchanged.
            supportedTeam?.let {
                var favArray = JsonArray()
                favArray.add(it)
                ob.add("favourites", favArray)
            }

            ob.addProperty("brand", FiTConfig.g_brand)
            ob.addProperty("source", FiTConfig.g_source)
            ob.addProperty("platform", FiTConfig.kPlatform)
            val optInOb = JsonObject()
            // Terms is always sent as true. The two contact flags come from the toggle buttons.
            optInOb.addProperty("terms", true)
            optInOb.addProperty("fitcontact", fitCommsBtn.isSelected)
            optInOb.addProperty("facontact", faCommsBtn.isSelected)

            ob.add("optins", optInOb)

        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            return retval
        }
    }

    /**
     * Checks the fields in order and stops at the first failure after showing an alert. The dob
     * check reads the text field rather than the calendar, so the 18-year default alone does not
     * pass until a picked or loaded date fills the field.
     */
    override fun validateFrag(): Boolean {

        val firstname = firstnameFld.txtFldField.text.toString()
        val lastname = lastnameFld.txtFldField.text.toString()
        val email = emailFld.txtFldField.text.toString()
        val dobTxt = dobFld.txtFldField.text.toString()

        if (firstname == "") {
            parent.showOkAlert(getString(R.string.firstnamemissing), null)
            return false
        }
        if (lastname == "") {
            parent.showOkAlert(getString(R.string.lastnamemissing), null)
            return false
        }
        if (!Utils.isEmailValid(email)) {
            parent.showOkAlert(getString(R.string.emailaddressappearstobeinvalid), null)
            return false
        }
        if (dobTxt == "") {
            parent.showOkAlert(getString(R.string.dobmissing), null)
            return false
        }
        return true
    }

    /**
     * Text fields get focus and the soft keyboard. Dob opens the date picker and the supports
     * field opens team selection.
     */
    override fun editBtnPressed(type: MgrDetailsTxtFld.ManagerDetails) {
        when (type) {
            MgrDetailsTxtFld.ManagerDetails.EFirstnameFld -> {
                with(firstnameFld.txtFldField) {
                    requestFocus()
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            MgrDetailsTxtFld.ManagerDetails.ELastnameFld -> {
                with(lastnameFld.txtFldField) {
                    requestFocus()
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            MgrDetailsTxtFld.ManagerDetails.EEmailFld -> {
                with(emailFld.txtFldField) {
                    requestFocus()
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            MgrDetailsTxtFld.ManagerDetails.EDobFld -> {
                startDobPicker()
            }
            MgrDetailsTxtFld.ManagerDetails.ESupportsFld -> {
                startTeamPicker()
            }
            else -> {}
        }
    }

    private fun loadData(){
        // With no default session ID, nothing is requested and no loading view is shown.
        SessionManager.getInstance().defaultSessionID?.let { sessionID ->
                LoadingView.showLoading(activity, true)

            val endPoint = String.format(Locale.ENGLISH, FiTConfig.g_getprofiletomigrate_url, sessionID)
            RequestManager.get(endPoint, null, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    var responseOb: JSONObject? = null
                    try {
                        responseOb = JSONObject(String(responseBody!!))

                    } catch (ex: JSONException){
                        ex.printStackTrace()
                    } finally {
                        // The handler runs in finally, so a body that is not valid JSON still
                        // reaches it as null and the loading view is dismissed.
                        handleProfileResponse(responseOb)
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
                    handleProfileResponse(null)
                }
            })
        }
    }

    /**
     * Dismisses the loading view in every case. The fields are filled only when responsecode is 0
     * and a data object exists; a missing code defaults to -1 and is ignored.
     */
    private fun handleProfileResponse(response: JSONObject?){
        LoadingView.dismissLoading()

        response?.let {responseOb ->
            if (responseOb.optInt("responsecode", -1) == 0) {
            responseOb.optJSONObject("data")?.let { dataOb ->
                userDetails = JSONObject(dataOb.toString())

                firstnameFld.txtFldField.setText(dataOb.optString("firstname", ""))
                lastnameFld.txtFldField.setText(dataOb.optString("lastname", ""))
                emailFld.txtFldField.setText(dataOb.optString("email", ""))

                var stringDob = dataOb.optString("dob", "")

                // Empty dates and the all-zero placeholder are skipped, which leaves the default
                // dob and an empty dob field. A string that does not parse is caught, so the same
                // default remains.
                if(!stringDob.isNullOrEmpty() && stringDob != "0000-00-00"){
                    try {
                        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        val dobDate = formatter.parse(stringDob)
                        dob.time = dobDate
                        // Calendar months are zero-based, and updateDobFld adds one when it shows
                        // the date.
                        updateDobFld(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH))
                    } catch (ex: Exception){
                        ex.printStackTrace()
                    }
                }

                val favsArray = dataOb.optJSONArray("favourites")
                favsArray?.let {
                    // An empty array gives the range 0..-1, which has no iterations. Only the
                    // first entry whose type is "team" is used, and the break stops at it.
                    for (index in 0..(it.length() - 1)) {
                        val favOb = it.optJSONObject(index)
                        if (favOb != null) {
                            if(favOb.optString("type", "") == "team"){
                                val favObject = JsonObject()
                                favObject.addProperty("name", favOb.optString("name", ""))
                                favObject.addProperty("id", favOb.optString("id", ""))
                                favObject.addProperty("type", "team")
                                updateTeamSupported(favObject)
                                break
                            }
                        }
                    }

                }
            }
        }
        }
    }

    /**
     * Shows the date as day/month/year. For example, day 5 with month index 0 shows as "5/1/"
     * followed by the year.
     */
    private fun updateDobFld(year: Int, monthOfYear: Int, dayOfMonth: Int){
        dobFld.txtFldField.setText("$dayOfMonth/${monthOfYear + 1}/$year")
    }

    private fun startDobPicker(){
        // The picker opens on the current dob, which is the 18-year default, the loaded date or
        // the last pick.
        val dobPicker: DatePickerDialog = DatePickerDialog(activity as Context, this, dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH))
        // Dates after today cannot be chosen.
        dobPicker.datePicker.maxDate = System.currentTimeMillis()
        dobPicker.show()
    }

    /**
     * Passes the current team's id, or an empty string when no team is set or it has no id. Any
     * exception thrown by the parent is printed and swallowed.
     */
    private fun startTeamPicker(){
        var teamType = ""
        supportedTeam?.get("id")?.asString?.let {
            teamType = it
        }

        try {
            parent.startTeamSelection(teamType)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The team is stored even without a name, so buildData still sends it. In that case the text
     * field keeps its previous text.
     */
    fun updateTeamSupported(supportedTeam: JsonObject){
        this.supportedTeam = supportedTeam
        supportedTeam.get("name")?.asString?.let{team ->
            teamSupportedFld.txtFldField.setText(team)
        }
    }

    /**
     * Sets only the date fields, leaving the time of day unchanged, which buildData ignores.
     */
    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        dob.set(Calendar.YEAR, year)
        dob.set(Calendar.MONTH, monthOfYear)
        dob.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateDobFld(year, monthOfYear, dayOfMonth)
    }
}
