/*
 * Returns an AlertDialog.Builder that is not yet shown, with a title, message and OK button, so
 * callers can change buttons or flags before calling show().
 */
package no.evralia.cardboard.utils.messages

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object DialogFactory {
    fun createSimpleDialog(context: Context, title: String?, message: String?, listener: DialogInterface.OnClickListener?): AlertDialog.Builder =
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener)
}
