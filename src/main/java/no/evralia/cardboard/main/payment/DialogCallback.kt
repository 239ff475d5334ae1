/*
 * Callbacks for a bottom dialog: an item was picked, or the dialog closed.
 */
package no.evralia.cardboard.main.payment

interface DialogCallback<T> {
    fun onBottomDialogItemClicked(item: T)
    fun onBottomDialogClose()
}
