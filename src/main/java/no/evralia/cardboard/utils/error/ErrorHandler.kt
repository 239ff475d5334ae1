/*
 * Shows a throwable's message in a dialog titled with error_title, built on DialogFactory's
 * builder. One variant adds retry and close choices that run caller-supplied Actions.
 */
package no.evralia.cardboard.utils.error

import android.content.Context
import no.evralia.cardboard.utils.Action
import no.evralia.cardboard.utils.messages.DialogFactory
import no.evralia.parko.varberg.R

/**
 * Tells the user what went wrong in a dialog.
 */
class ErrorHandler(private val context: Context) {
    fun handleLoadingPermitPageError(error: Throwable, giveUp: Action, retry: Action) {
        // Setting the positive button again replaces the factory's OK with Retry. The dialog
        // cannot be cancelled, so it stays open until Retry or Close is pressed.
        DialogFactory.createSimpleDialog(context, context.getString(R.string.error_title), error.message, null)
                .setPositiveButton(R.string.retry) { _, _ -> retry.run() }
                .setNegativeButton(R.string.close) { _, _ -> giveUp.run() }
                .setCancelable(false).show()
    }

    fun handleError(exception: Exception) {
        // Only the factory's OK button, with a null listener, so pressing it just closes the
        // dialog.
        DialogFactory.createSimpleDialog(context, context.getString(R.string.error_title), exception.message, null).show()
    }
}
