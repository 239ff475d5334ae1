/*
 * A no-argument callback that dialog buttons and action buttons run when clicked.
 */
package no.evralia.cardboard.utils

fun interface Action {
    fun run()
}
