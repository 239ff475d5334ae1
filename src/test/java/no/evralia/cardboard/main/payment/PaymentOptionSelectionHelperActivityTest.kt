package no.evralia.cardboard.main.payment

import android.app.Activity
import no.evralia.cardboard.backend.ParkoBackendStub
import no.evralia.cardboard.idleUntil
import no.evralia.cardboard.startBackend
import no.evralia.parko.varberg.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class PaymentOptionSelectionHelperActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var backend: ParkoBackendStub

    @Before
    fun startServer() {
        backend = startBackend()
    }

    @After
    fun stopServer() {
        backend.stop()
    }

    private fun launch(paymentRequired: Boolean) = Robolectric.buildActivity(PaymentOptionSelectionHelperActivity::class.java,
            PaymentOptionSelectionHelperActivity.createLaunchIntent(context, paymentRequired)).setup().get()

    private fun chosen(helper: Activity) = PaymentOptionBundleManager.extractPaymentOption(shadowOf(helper).resultIntent?.extras)

    @Test
    fun choiceFollowsTheNumberOfOptions() {
        val free = launch(false)
        assertEquals(Activity.RESULT_OK, shadowOf(free).resultCode)
        assertNull(chosen(free))

        backend.paymentOptions = emptyList()
        val none = launch(true)
        idleUntil { none.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).resultCode)
        assertEquals(context.getString(R.string.payment_option_missing), ShadowToast.getTextOfLatestToast())

        backend.paymentOptions = listOf(PaymentOption("a", "Card", PaymentMethod.Category.CARD), PaymentOption("b", "Invoice", PaymentMethod.Category.INVOICE))
        val several = launch(true)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(Activity.RESULT_OK, shadowOf(several).resultCode)
        assertEquals("b", chosen(several)!!.id)
    }
}
