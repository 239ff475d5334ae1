package no.evralia.cardboard.main

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's main screen; the screens it leads to belong to the larger program.
 */
class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Carries no extras; StartupActivity adds the destination itself.
         */
        fun createLaunchIntent(context: Context): Intent = Intent(context, MainActivity::class.java)
    }
}
