/*
 * Base activity with shared UI helpers: a reusable indeterminate progress dialog, OK and
 * two-button alert dialogs, a long toast, and keyboard dismissal. The progress dialog is created
 * on the first showLoading call and kept in a field, so later calls and dismissLoading act on that
 * same instance.
 */
package com.bridatro.fitepl1213.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

open class BaseActivity: Activity() {

    private var progressDialog : ProgressDialog? = null

    fun showLoading() {
        // Title and message are set only when the dialog is first built; later calls just show the
        // existing dialog again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog?.let {
                it.setMessage(this.getString(R.string.pleasewait))
                it.setTitle(this.getString(R.string.loading___))
                it.setCancelable(true)
                it.setIndeterminate(true)
                it.show()
            }
        }
        else progressDialog?.show()
    }

    fun dismissLoading() {
        progressDialog?.dismiss()
    }

    /**
     * If a listener is given, it runs before the dialog is dismissed.
     */
    public fun showOkAlert(message: String, dismissListener: (() -> Unit)?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(this.getString(R.string.app_name))
        builder.setMessage(message)
        builder.setPositiveButton(this.getString(R.string.ok)) { dialog, _ ->
            dismissListener?.invoke()
            dialog?.dismiss()
        }
        builder.create()?.show()
    }

    public fun showToastAlert(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Both buttons call the same listener with the clicked button's id, so callers tell the
     * buttons apart by comparing it with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public fun showCustomAlert(title: String, message: String, positiveOption: String, negativeOption: String, dismissListener: ((Int) -> Unit)?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveOption) { dialog, which ->
            dismissListener?.invoke(which)
            dialog?.dismiss()
        }
        builder.setNegativeButton(negativeOption) { dialog, which ->
            dismissListener?.invoke(which)
            dialog?.dismiss()
        }
        builder.create()?.show()
    }

    /**
     * Hides the soft keyboard for whichever view has focus, and any exception thrown here is
     * ignored.
     */
    public fun hideKeyboard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        catch (exec : Exception) {}
    }
}
