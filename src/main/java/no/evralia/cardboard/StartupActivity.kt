package no.evralia.cardboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import no.evralia.cardboard.main.MainActivity

/**
 * The app's launcher: opens the main screen, handing on the destination it was started with.
 */
class StartupActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without a destination hands the extra on as null, so the main screen gets no
        // destination.
        startActivity(MainActivity.createLaunchIntent(this).putExtra(EXTRA_DESTINATION, intent.getStringExtra(EXTRA_DESTINATION)))
        // Finished at once, so this screen does not stay on the back stack under the main screen.
        finish()
    }

    companion object {
        const val EXTRA_DESTINATION = "EXTRA_DESTINATION"

        fun createLaunchIntent(context: Context): Intent = Intent(context, StartupActivity::class.java)

        /**
         * The destination is the intent's action too, so pending intents for different
         * destinations stay apart.
         */
        fun createLaunchIntent(context: Context, destination: String): Intent =
            createLaunchIntent(context).setAction(destination).putExtra(EXTRA_DESTINATION, destination)
    }
}
