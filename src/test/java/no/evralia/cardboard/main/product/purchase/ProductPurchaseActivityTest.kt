/*
 * End-to-end Robolectric tests of the product purchase screen against the backend stub, which is
 * started before each test and stopped after it. Helpers open the activity from a path or a beacon
 * intent, wait until the registration_number field exists, and find fields by their view tag. They
 * complete a submit by running the real payment option helper activity and delivering its result
 * back. Some tests call ProductFacade and ProductVariantFacade directly, either to set up backend
 * state, such as purchases that fill a day, or to check the backend's own refusals.
 */
package no.evralia.cardboard.main.product.purchase

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import no.evralia.cardboard.backend.ParkoBackendStub
import no.evralia.cardboard.beacon.BeaconNotificationManager
import no.evralia.cardboard.beacon.domain.BeaconEvent
import no.evralia.cardboard.firebaseanalytics.AnalyticsTimestampStore
import no.evralia.cardboard.idleUntil
import no.evralia.cardboard.input.InputForm
import no.evralia.cardboard.input.field.InputFieldDefinition
import no.evralia.cardboard.main.MainActivity
import no.evralia.cardboard.main.parking.Parking
import no.evralia.cardboard.main.parking.start.ParkingBundleManager
import no.evralia.cardboard.main.payment.PaymentMethod
import no.evralia.cardboard.main.payment.PaymentOption
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager
import no.evralia.cardboard.main.payment.PaymentOptionSelectionHelperActivity
import no.evralia.cardboard.main.product.comm.ProductFacade
import no.evralia.cardboard.main.product.comm.ProductVariantFacade
import no.evralia.cardboard.main.product.permit.Permit
import no.evralia.cardboard.main.product.permit.PermitBundleManager
import no.evralia.cardboard.notify.NotificationFactory
import no.evralia.cardboard.startBackend
import no.evralia.parko.varberg.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductPurchaseActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var backend: ParkoBackendStub

    @Before
    fun startServer() {
        // A new stub instance for each test, so settings such as paymentOptions changed by one
        // test do not carry into the next.
        backend = startBackend()
    }

    @After
    fun stopServer() {
        backend.stop()
    }

    /**
     * setup() runs create, start and resume. The controller is returned so tests can call
     * recreate() on it.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(ProductPurchaseActivity::class.java, intent).setup()

    private fun openLoaded(path: String) = loaded(open(ProductPurchaseActivity.createLaunchIntentWithPath(context, path)).get())

    /**
     * The registration_number field is used as the sign that the form has been built. idleUntil
     * throws if it has not appeared within 10 seconds.
     */
    private fun loaded(activity: ProductPurchaseActivity) = activity.also { idleUntil { field(it, "registration_number") != null } }

    /**
     * The same event that the notification test posts, launched with source "notification".
     */
    private fun beaconIntent() = ProductPurchaseActivity.createLaunchIntentFromBeaconZone(context,
            BeaconEvent("v-day-harbour", "beacon-7", "Harbour", "You are in the harbour zone"), "notification")

    /**
     * Searches the whole decor view for a TextView whose tag is the field name. Returns null while
     * the form is not built.
     */
    private fun field(activity: ProductPurchaseActivity, name: String) = activity.window.decorView.findViewWithTag<TextView>(name)

    private fun text(activity: ProductPurchaseActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Robolectric keeps the most recently shown AlertDialog. Tests compare it with an earlier
     * value to detect a new dialog.
     */
    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /** Submits the form and hands the payment option screen's answer back, as the app does. */
    private fun submitAndPay(activity: ProductPurchaseActivity) {
        // Submitting hands off to the payment helper through startActivityForResult, which can
        // happen after background work, so the next line waits for the recorded request.
        activity.submitButton.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The peek above left the record in place; this call consumes it.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The real helper runs on the recorded intent, so its choice logic talks to the stub.
        val helper = Robolectric.buildActivity(PaymentOptionSelectionHelperActivity::class.java, request).setup().get()
        // The helper finishes itself once it has set a result.
        idleUntil { helper.isFinishing }
        // Delivers the helper's result code and intent to the purchase screen as the framework
        // would.
        shadowOf(activity).receiveResult(request, shadowOf(helper).resultCode, shadowOf(helper).resultIntent)
    }

    private fun buy(variantId: String, startDate: String) {
        // The second element of the returned pair is the variant. The call reaches the stub on the
        // test thread, and !! throws for an unknown variant id.
        val variant = ProductVariantFacade(context).fetchProductDetailsForVariant(variantId)!!.second
        val form = InputForm(listOf(InputFieldDefinition("registration_number", "AAA111"), InputFieldDefinition("start_date", startDate)))
        // Buys for AAA111 with the stub's first payment option. Repeated purchases fill a day: one
        // is enough for v-day-harbour, and two for v-resident-month.
        ProductFacade(context).acquirePermit(variant, form, backend.paymentOptions.first())
    }

    private fun pickerItems(activity: ProductPurchaseActivity): List<String> {
        // The current dialog is remembered so that the loop can recognise a new one.
        val before = latestDialog()
        idleUntil {
            // The click is repeated on every check until a new dialog appears, in case the field
            // does not respond yet.
            field(activity, "start_date").performClick()
            latestDialog() != before
        }
        // The items of the new dialog are the offered start dates as display labels.
        return shadowOf(latestDialog()).items.map { it.toString() }
    }

    /**
     * A full purchase by path: check the loaded screen, fill it in, pay, accept the receipt, and
     * finish with the Permit.
     */
    @Test
    fun buysPermitByPathAndFinishesWithItFromTheReceipt() {
        val activity = openLoaded("permits/resident/month")
        // The loading overlay is gone once the form has been built.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_screen).visibility)
        assertEquals("Resident permit", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Resident permit Centrum", text(activity, R.id.inputFormTitle))
        // The description joins zone, price and text. The empty line between "450 kr" and the text
        // is the blank line that separates the header lines from the body.
        assertEquals("Zone A\n450 kr\n\nPark in zone A for a month.", text(activity, R.id.inputFormDescription))
        // Before any pick, the start date shows in ISO form, 2027-01-04, which is the same day
        // that heads the picker list.
        assertEquals("2027-01-04", field(activity, "start_date").text.toString())
        val consent = activity.findViewById<CheckBox>(R.id.inputFormConsent)
        assertEquals(context.getString(R.string.location_service_confirmation), consent.text.toString())
        // With the stub's default payment options, the button reads "Buy permit"; several options
        // change it to "Continue" (see severalPaymentOptionsLabelTheSubmitContinue).
        assertEquals("Buy permit", activity.submitButton.text.toString())

        field(activity, "registration_number").text = "ABC123"
        // This product needs consent; without the tick, submitting is refused (see
        // invalidFormIsMarkedAndNothingIsSent).
        consent.isChecked = true
        submitAndPay(activity)
        idleUntil { latestDialog() != null }
        // The receipt message combines title, zone, plate and start date.
        assertEquals("Resident permit Centrum, Zone A, for ABC123 from 2027-01-04", shadowOf(latestDialog()).message)
        // The receipt's positive button ends the screen with the bought permit as its result.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.isFinishing }
        // The Permit comes back as a Serializable extra under PermitBundleManager's key.
        val permit = shadowOf(activity).resultIntent.getSerializableExtra(PermitBundleManager.EXTRA_PERMIT) as Permit
        assertEquals("ABC123", permit.regNumber)
    }

    /**
     * A parking product has no consent to tick and no receipt to accept; after payment, the screen
     * finishes with a Parking result.
     */
    @Test
    fun parkingProductFinishesWithTheParking() {
        val activity = openLoaded("parking/station-square")
        field(activity, "registration_number").text = "XYZ789"
        submitAndPay(activity)
        idleUntil { activity.isFinishing }
        val parking = shadowOf(activity).resultIntent.getSerializableExtra(ParkingBundleManager.EXTRA_PARKING) as Parking
        assertEquals("XYZ789", parking.regNumber)
        // Zone 4101 comes from the stub's station-square product, not from anything the user
        // typed.
        assertEquals("4101", parking.displayZoneId)
    }

    @Test
    fun typedValuesSurviveRecreation() {
        val controller = open(ProductPurchaseActivity.createLaunchIntentWithPath(context, "permits/resident/month"))
        field(loaded(controller.get()), "registration_number").text = "ABC123"
        // recreate() destroys the activity and builds a new one from saved state. The typed plate
        // must reappear on the new instance, possibly after the form reloads.
        controller.recreate()
        idleUntil { field(controller.get(), "registration_number")?.text?.toString() == "ABC123" }
    }

    @Test
    fun invalidFormIsMarkedAndNothingIsSent() {
        val activity = openLoaded("permits/resident/month")
        // With an empty plate, submitting marks that field with an error and starts nothing.
        activity.submitButton.performClick()
        assertNotNull(field(activity, "registration_number").error)
        field(activity, "registration_number").text = "ABC123"
        // With the plate set but consent unticked, the error is shown on the consent checkbox
        // instead.
        activity.submitButton.performClick()
        assertNotNull(activity.findViewById<CheckBox>(R.id.inputFormConsent).error)
        // The sleep and idle give any background submission time to surface. Still no helper
        // activity was requested, so payment never started.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }

    @Test
    fun beaconPurchaseWelcomesLogsAndCancelsTheZoneNotification() {
        val event = BeaconEvent("v-day-harbour", "beacon-7", "Harbour", "You are in the harbour zone")
        val notifications = context.getSystemService(NotificationManager::class.java)
        // Posts the zone notification with the variant id as tag and the beacon manager's id, the
        // pair that the purchase is expected to cancel.
        notifications.notify(event.productVariantId, BeaconNotificationManager.ENTERED_PARKING_ZONE_NOTIFICATION_ID,
                NotificationFactory.buildEnteredParkingZoneNotification(context, event))
        // A beacon launch shows a welcome banner, which its own close button hides.
        val activity = loaded(open(beaconIntent()).get())
        val welcome = activity.findViewById<View>(R.id.beacon_welcome_information_container)
        assertEquals(View.VISIBLE, welcome.visibility)
        activity.findViewById<View>(R.id.close_beacon_welcome_message_button).performClick()
        assertEquals(View.GONE, welcome.visibility)

        field(activity, "registration_number").text = "ABC123"
        submitAndPay(activity)
        idleUntil { latestDialog() != null }
        // After a successful purchase, the zone notification is no longer active.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        // After the purchase, AnalyticsTimestampStore's session start timestamp reads 0.
        assertEquals(0L, AnalyticsTimestampStore(context).sessionStartedTimestamp)
    }

    @Test
    fun backFromBeaconPurchaseOpensMainAndFinishes() {
        val activity = loaded(open(beaconIntent()).get())
        // Back from a beacon-launched purchase starts MainActivity and finishes this screen.
        activity.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownPathToastsAndFinishes() {
        // loaded() is not used because no form is ever built for an unknown path. The screen
        // toasts the lookup failure and finishes.
        val activity = open(ProductPurchaseActivity.createLaunchIntentWithPath(context, "permits/none")).get()
        idleUntil { activity.isFinishing }
        assertEquals("Failed to find product!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unreachableBackendOffersGivingUpAndRetry() {
        // With the stub stopped, the product fetch fails, and ErrorHandler's dialog with Retry and
        // Close appears.
        backend.stop()
        val givenUp = open(ProductPurchaseActivity.createLaunchIntentWithPath(context, "permits/resident/month")).get()
        idleUntil { latestDialog() != null }
        // The negative button is Close, which runs giveUp, so the activity finishes.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { givenUp.isFinishing }

        // The earlier dialog is remembered so that the new screen's dialog can be told apart from
        // it.
        val first = latestDialog()
        val retried = open(ProductPurchaseActivity.createLaunchIntentWithPath(context, "permits/resident/month")).get()
        idleUntil { latestDialog() != first }
        // A new stub is started before Retry is pressed, so the repeated fetch succeeds.
        backend = startBackend()
        // The positive button is Retry, which loads the product again on the same activity.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Resident permit Centrum", text(loaded(retried), R.id.inputFormTitle))
    }

    @Test
    fun refusedPurchaseShowsTheBackendsMessageAndFreesTheForm() {
        // One earlier purchase fills v-day-harbour on 2027-01-04. The form then submits that same
        // date, and the stub refuses it.
        buy("v-day-harbour", "2027-01-04")
        val activity = openLoaded("permits/day/harbour")
        field(activity, "registration_number").text = "ABC123"
        submitAndPay(activity)
        idleUntil { latestDialog() != null }
        // The stub's refusal message is shown unchanged in the dialog.
        assertEquals("Day permit Harbour is sold out on 2027-01-04", shadowOf(latestDialog()).message)
        // The submit button is enabled again and the screen stays open, so the user can change the
        // date and retry.
        assertTrue(activity.submitButton.isEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun descriptionJoinsOnlyThePartsThatAreThere() {
        // Harbour has no price line: it shows name, blank line, text. Station square has a price
        // written with a decimal comma, 29,50 kr.
        assertEquals("Harbour\n\nFree day permit for visitors.", text(openLoaded("permits/day/harbour"), R.id.inputFormDescription))
        assertEquals("Station Square\n29,50 kr\n\nTwo hours of parking.", text(openLoaded("parking/station-square"), R.id.inputFormDescription))
    }

    @Test
    fun severalPaymentOptionsLabelTheSubmitContinue() {
        // With two payment options, the helper will ask the user to choose, and the button reads
        // "Continue" instead of "Buy permit".
        backend.paymentOptions = listOf(PaymentOption("a", "Card", PaymentMethod.Category.CARD), PaymentOption("b", "Invoice", PaymentMethod.Category.INVOICE))
        val activity = openLoaded("permits/resident/month")
        idleUntil { activity.submitButton.text.toString() == "Continue" }
    }

    @Test
    fun failedPaymentOptionLookupIsShownAndTheFormStaysUsable() {
        // unplug fails only the /paymentoptions endpoint, so the product itself still loads.
        backend.unplug("/paymentoptions")
        val activity = openLoaded("parking/station-square")
        idleUntil { latestDialog() != null }
        // The failed lookup is reported through the error dialog titled error_title, while the
        // form stays on screen.
        assertEquals(context.getString(R.string.error_title), shadowOf(latestDialog()).title)
        field(activity, "registration_number").text = "XYZ789"
        // The helper's own lookup fails too. A toast mentioning paymentoptions appears, and the
        // form stays enabled and open.
        submitAndPay(activity)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("paymentoptions"))
        assertTrue(activity.submitButton.isEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun paymentOptionChosenWhileTheScreenIsRecreatedLeavesTheFormToSubmitAgain() {
        val controller = open(ProductPurchaseActivity.createLaunchIntentWithPath(context, "parking/station-square"))
        field(loaded(controller.get()), "registration_number").text = "XYZ789"
        controller.get().submitButton.performClick()
        // The submit has handed off to the payment helper, whose request is captured next.
        idleUntil { shadowOf(controller.get()).peekNextStartedActivityForResult() != null }
        val request = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // The stub is stopped, so the recreated screen's product reload fails.
        backend.stop()
        // The screen is recreated while the helper is out, as happens after a configuration
        // change.
        controller.recreate()
        // The result reaches the new instance. It is built directly with createResultIntent from
        // the stub's first option, without running the helper.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, PaymentOptionBundleManager.createResultIntent(backend.paymentOptions.first()))
        backend = startBackend()
        idleUntil { latestDialog() != null }
        // With the stub back, pressing Retry reloads the product. The typed plate is still there
        // and submit is enabled, so the user can submit again.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { field(controller.get(), "registration_number")?.text?.toString() == "XYZ789" }
        assertTrue(controller.get().submitButton.isEnabled)
    }

    @Test
    fun paymentOptionChoiceFollowsTheNumberOfOptions() {
        // Builds the helper directly; paymentRequired tells it whether a payment option is needed
        // at all.
        fun launch(paymentRequired: Boolean) = Robolectric.buildActivity(PaymentOptionSelectionHelperActivity::class.java,
                PaymentOptionSelectionHelperActivity.createLaunchIntent(context, paymentRequired)).setup().get()
        fun chosen(helper: Activity) = PaymentOptionBundleManager.extractPaymentOption(shadowOf(helper).resultIntent?.extras)

        // When payment is not required, the helper returns RESULT_OK at once with no option.
        val free = launch(false)
        assertEquals(Activity.RESULT_OK, shadowOf(free).resultCode)
        assertNull(chosen(free))

        // Payment is required but no options exist: the helper cancels and shows the
        // payment_option_missing toast.
        backend.paymentOptions = emptyList()
        val none = launch(true)
        idleUntil { none.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).resultCode)
        assertEquals(context.getString(R.string.payment_option_missing), ShadowToast.getTextOfLatestToast())

        // With two options, a chooser dialog appears; clicking index 1 picks option "b".
        backend.paymentOptions = listOf(PaymentOption("a", "Card", PaymentMethod.Category.CARD), PaymentOption("b", "Invoice", PaymentMethod.Category.INVOICE))
        val several = launch(true)
        idleUntil { latestDialog() != null }
        shadowOf(latestDialog()).clickOnItem(1)
        assertEquals(Activity.RESULT_OK, shadowOf(several).resultCode)
        assertEquals("b", chosen(several)!!.id)
    }

    @Test
    fun backendRefusesMissingValuesAndUnpaidPurchases() {
        // v-resident-month is the variant behind permits/resident/month, whose title is "Resident
        // permit Centrum".
        val variant = ProductVariantFacade(context).fetchProductDetailsForVariant("v-resident-month")!!.second
        // Calling the facade directly skips the screen's own validation, so these are the
        // backend's own checks.
        val facade = ProductFacade(context)
        val empty = InputForm(listOf(InputFieldDefinition("registration_number", ""), InputFieldDefinition("start_date", "2027-01-04")))
        // An empty plate is refused with "registration_number is missing".
        assertEquals("registration_number is missing",
                assertThrows(Exception::class.java) { facade.acquirePermit(variant, empty, backend.paymentOptions.first()) }.message)
        val filled = InputForm(listOf(InputFieldDefinition("registration_number", "ABC123"), InputFieldDefinition("start_date", "2027-01-04")))
        // A filled form with a null payment option is refused with the variant title followed by
        // "needs a payment option".
        assertEquals("Resident permit Centrum needs a payment option",
                assertThrows(Exception::class.java) { facade.acquirePermit(variant, filled, null) }.message)
    }

    @Test
    fun startDatePickerOffersTheAvailabilityAndLooksItUpAgainOnPick() {
        val activity = openLoaded("permits/resident/month")
        // Seven consecutive days from 2027-01-04, a Monday, shown as weekday, day and month.
        assertEquals(listOf("Mon 4 Jan", "Tue 5 Jan", "Wed 6 Jan", "Thu 7 Jan", "Fri 8 Jan", "Sat 9 Jan", "Sun 10 Jan"), pickerItems(activity))
        // Index 2 is "Wed 6 Jan".
        shadowOf(latestDialog()).clickOnItem(2)
        // After a pick, the field shows the picker's label instead of the ISO date.
        assertEquals("Wed 6 Jan", field(activity, "start_date").text.toString())
        // Picking starts a new availability lookup, and the progress view stays visible until that
        // lookup returns.
        val progress = activity.findViewById<View>(R.id.inputFormProgress)
        assertEquals(View.VISIBLE, progress.visibility)
        idleUntil { progress.visibility == View.GONE }
        // The refreshed list starts at the picked day.
        assertEquals("Wed 6 Jan", pickerItems(activity).first())
    }

    @Test
    fun soldOutDayIsNotOffered() {
        // Two purchases fill 2027-01-05 for the resident month permit. That day drops out of the
        // list, while the next day is still offered.
        repeat(2) { buy("v-resident-month", "2027-01-05") }
        val items = pickerItems(openLoaded("permits/resident/month"))
        assertFalse(items.contains("Tue 5 Jan"))
        assertTrue(items.contains("Wed 6 Jan"))
    }
}
