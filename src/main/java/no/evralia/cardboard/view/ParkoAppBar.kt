/*
 * Toolbar with a helper that copies a nullable string into its title.
 */
package no.evralia.cardboard.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

class ParkoAppBar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {
    fun setToolbarTitle(title: String?) {
        this.title = title
    }
}
