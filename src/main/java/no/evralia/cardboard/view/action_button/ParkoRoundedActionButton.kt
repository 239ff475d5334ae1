/*
 * MaterialButton whose click runs an Action; the container appends these after the floating
 * action.
 */
package no.evralia.cardboard.view.action_button

import android.content.Context
import com.google.android.material.button.MaterialButton
import no.evralia.cardboard.utils.Action

class ParkoRoundedActionButton(context: Context) : MaterialButton(context) {
    fun setClickListener(action: Action) = setOnClickListener { action.run() }
}
