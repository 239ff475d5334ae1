/*
 * Runs the single method to drive ProductPurchaseActivity the way a user would see it. The intent
 * comes from system properties, and idleUntil waits until the screen settles. The method then
 * dumps the toolbar, form, buttons, toast and dialog to stdout and draws the decor view into a
 * bitmap. Native graphics mode is requested so that drawing produces real pixels for the PNG.
 */
package no.evralia.cardboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import java.io.File
import no.evralia.cardboard.beacon.domain.BeaconEvent
import no.evralia.cardboard.main.product.purchase.ProductPurchaseActivity
import no.evralia.parko.varberg.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The app's start (not a test of the suite): Robolectric hosts the app. Starts the backend stand-in,
 * opens the purchase screen through the app's own intent, for -Dpath=... or, as from a beacon zone,
 * -Dvariant=..., lets it load, prints what the screen shows and writes target/purchase-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PurchaseScreenLauncher {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The stub is started before the activity is built, because setup() already begins loading
        // the product.
        val backend = startBackend()
        val variant = System.getProperty("variant")
        // A variant property takes precedence over path. It builds a BeaconEvent for that variant
        // with beacon-1, nulls for the remaining fields and source "start". Without it, the path
        // defaults to permits/resident/month.
        val intent = if (variant != null) ProductPurchaseActivity.createLaunchIntentFromBeaconZone(context, BeaconEvent(variant, "beacon-1", null, null), "start")
        else ProductPurchaseActivity.createLaunchIntentWithPath(context, System.getProperty("path", "permits/resident/month"))
        val activity = Robolectric.buildActivity(ProductPurchaseActivity::class.java, intent).setup().get()
        // The screen has settled when one of three things is true: the activity finished (for
        // example, an unknown path toasts and finishes), an error dialog appeared (for example,
        // the backend is unreachable), or the form title view exists.
        idleUntil { activity.isFinishing || ShadowAlertDialog.getLatestAlertDialog() != null || activity.findViewById<View>(R.id.inputFormTitle) != null }
        // The half-second sleep and the extra idle let results posted after the form appears, such
        // as the payment option lookup, land before printing.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()

        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        // Form details print only when the form was built. After a finish or an error dialog, this
        // block is skipped.
        activity.findViewById<View>(R.id.inputFormTitle)?.let {
            println("Form: " + activity.findViewById<TextView>(R.id.inputFormTitle).text)
            // Newlines become " | " so the description stays on one output line. For example,
            // "Zone A\n450 kr\n\nPark…" prints as "Zone A | 450 kr |  | Park…".
            println("Description: " + activity.findViewById<TextView>(R.id.inputFormDescription).text.toString().replace("\n", " | "))
            // Each child of the fields container is cast to TextView and printed with its tag,
            // which is the field name. A child of any other type makes the cast throw.
            val fields = activity.findViewById<ViewGroup>(R.id.inputFormFields)
            (0 until fields.childCount).map { fields.getChildAt(it) as TextView }.forEach { println("Field ${it.tag}: '${it.text}'") }
            // isShown is false if the checkbox or any ancestor is not visible, so a hidden consent
            // line prints nothing.
            activity.findViewById<TextView>(R.id.inputFormConsent).takeIf { it.isShown }?.let { println("Consent: [ ] ${it.text}") }
        }
        // Floating and rounded action buttons are MaterialButtons, which are TextViews, so the
        // cast holds for them.
        val actions = activity.findViewById<ViewGroup>(R.id.actionContentContainer)
        (0 until actions.childCount).map { actions.getChildAt(it) as TextView }.forEach { println("Button: " + it.text) }
        // The latest toast and dialog show why the screen finished or stopped, for example "Failed
        // to find product!" for an unknown path.
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        ShadowAlertDialog.getLatestAlertDialog()?.let { println("Dialog: " + shadowOf(it).title + ": " + shadowOf(it).message) }

        val screen = activity.window.decorView
        // The bitmap is sized to the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value 100 has no effect. The target directory must
        // already exist, or opening the stream throws.
        File("target/purchase-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/purchase-screen.png")
        backend.stop()
    }
}
