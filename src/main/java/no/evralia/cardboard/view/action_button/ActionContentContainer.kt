package no.evralia.cardboard.view.action_button

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The screen's row of actions: at most one floating action first, then the rounded buttons.
 */
class ActionContentContainer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var floatingAction: ParkoFloatingActionButton? = null

    fun addOrUpdateFloatingAction(action: ParkoFloatingActionButton) {
        // Dropping the previous one keeps at most one floating action.
        floatingAction?.let { removeView(it) }
        floatingAction = action
        // Index 0 keeps it ahead of the rounded buttons.
        addView(action, 0)
    }

    /**
     * Appended last, so rounded buttons keep the order they were added in.
     */
    fun addRoundedActionButton(button: ParkoRoundedActionButton) = addView(button)
}
