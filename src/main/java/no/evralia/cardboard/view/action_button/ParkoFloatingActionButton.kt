/*
 * MaterialButton that ActionContentContainer places first in its row; the icon and click callback
 * are set through small helpers.
 */
package no.evralia.cardboard.view.action_button

import android.content.Context
import android.graphics.drawable.Drawable
import com.google.android.material.button.MaterialButton
import no.evralia.cardboard.utils.Action

class ParkoFloatingActionButton(context: Context) : MaterialButton(context) {
    fun setImageDrawable(drawable: Drawable?) {
        icon = drawable
    }

    fun setClickListener(action: Action) = setOnClickListener { action.run() }
}
