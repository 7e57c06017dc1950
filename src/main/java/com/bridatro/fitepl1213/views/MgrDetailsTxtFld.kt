/*
 * A compound view that shows one manager detail as a prompt label, an edit button and a text
 * field, all inflated from one layout. configure must run first: it stores the delegate, sets the
 * prompt, tags the button with the field type and adjusts the field's input type or enabled state.
 * Button taps read that tag back and forward the type to the delegate.
 */
package com.bridatro.fitepl1213.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.bridatro.fitepl1213.activity.R

class MgrDetailsTxtFld(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), View.OnClickListener {

    /**
     * Passing this as the parent attaches the layout's children to this view and returns this
     * view, so the lookups below search its own children.
     */
    private val root = LayoutInflater.from(context).inflate(R.layout.item_migrationtxtfld, this)
    private val txtFldPrompt = root.findViewById(R.id.txtFldPrompt) as TextView
    private val txtFldEditBtn = root.findViewById(R.id.txtFldEditBtn) as Button
    var txtFldField = root.findViewById(R.id.txtFldField) as EditText

    /**
     * Each constant only carries an integer that getValue exposes; the numbers are not
     * consecutive, because 6 and 7 are not used.
     */
    enum class ManagerDetails private constructor(private val value: Int) {
        EFirstnameFld(0),
        ELastnameFld(1),
        EEmailFld(2),
        EDobFld(3),
        ESupportsFld(4),
        EPasswordFld(5),
        ETeamNameFld(8),
        EOldPasswordFld(9),
        ENewPasswordFld(10);

        fun getValue(): Int {
            return value
        }
    }

    private var del: MgrDetailsTxtFldDelegate? = null

    init {
        txtFldEditBtn.setOnClickListener(this)
    }

    private fun getFldTitle(type: ManagerDetails): String {
        when (type) {
            ManagerDetails.EFirstnameFld -> {
                return context.getString(R.string.vc_usermigration_plhdr_firstname)
            }
            ManagerDetails.ELastnameFld -> {
                return context.getString(R.string.vc_usermigration_plhdr_lastname)
            }
            ManagerDetails.EEmailFld -> {
                return context.getString(R.string.vc_usermigration_plhdr_email)
            }
            ManagerDetails.EDobFld -> {
                return context.getString(R.string.vc_usermigration_plhdr_dateofbirth)
            }
            ManagerDetails.ESupportsFld -> {
                return context.getString(R.string.vc_usermigration_plhdr_teamsupportedoptional)
            }
            ManagerDetails.EPasswordFld -> {
                return context.getString(R.string.password)
            }
            ManagerDetails.ETeamNameFld -> {
                return context.getString(R.string.teamname)
            }
            ManagerDetails.EOldPasswordFld -> {
                return context.getString(R.string.oldpassword)
            }
            else -> {
                return context.getString(R.string.newpassword)
            }
        }
    }

    override fun onClick(editBtn: View?) {
        if (editBtn != null) {
            // The type comes from the tag that configure set on the button, so taps before
            // configure do not carry a field type; with no delegate the tap does nothing.
            del?.editBtnPressed(editBtn.tag as ManagerDetails)
        }
    }

    fun configure(type: ManagerDetails, aDel: MgrDetailsTxtFldDelegate) {
        this.del = aDel
        txtFldPrompt.text = getFldTitle(type)
        txtFldEditBtn.tag = type

        if (type == ManagerDetails.EEmailFld) {
            txtFldField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        if (type == ManagerDetails.EOldPasswordFld || type == ManagerDetails.ENewPasswordFld) {
            txtFldField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        if (type == ManagerDetails.EDobFld || type == ManagerDetails.ESupportsFld) {
            // Set the fields to be disabled.
            txtFldField.isEnabled = false
        }
    }

    /**
     * Implemented by the host to learn which field's edit button was pressed.
     */
    interface MgrDetailsTxtFldDelegate {
        fun editBtnPressed(type: ManagerDetails)
    }
}
