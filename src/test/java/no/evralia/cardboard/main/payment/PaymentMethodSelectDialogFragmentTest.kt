/*
 * Robolectric tests for the payment-method bottom sheet and for ParkoDialogInfo's Parcel round
 * trip. A listener records every callback as a string in events. show() hosts a fresh fragment
 * over MainActivity, so one test can open two sheets and check the combined order of callbacks.
 */
package no.evralia.cardboard.main.payment

import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import no.evralia.cardboard.main.MainActivity
import no.evralia.cardboard.view.dialogs.ParkoDialogInfo
import no.evralia.parko.varberg.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentMethodSelectDialogFragmentTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one but is
     * shared by both sheets within the first test.
     */
    private val events = ArrayList<String>()
    private val listener = object : DialogCallback<PaymentMethod> {
        override fun onBottomDialogItemClicked(item: PaymentMethod) {
            // A click is recorded by method name, for example "Mobile", and a close by the marker
            // "closed".
            events.add(item.methodName)
        }

        override fun onBottomDialogClose() {
            events.add("closed")
        }
    }

    private fun show(): PaymentMethodSelectDialogFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The methods are given as Mobile, Invoice, Card, so the display order checked below must
        // come from sorting, not from input order.
        val methods = listOf(PaymentMethod(PaymentMethod.Category.MOBILE, "Mobile", false),
                PaymentMethod(PaymentMethod.Category.INVOICE, "Invoice", true),
                PaymentMethod(PaymentMethod.Category.CARD, "Card", false))
        // The CARD and INVOICE categories already have registered options, and MOBILE has none.
        val registered = listOf(PaymentOption("c", "Card ending 4242", PaymentMethod.Category.CARD),
                PaymentOption("i", "Invoice", PaymentMethod.Category.INVOICE))
        return PaymentMethodSelectDialogFragment.newInstance(methods, registered, listener).also {
            it.show(activity.supportFragmentManager, "payment")
            // Idling runs the pending fragment transaction, so requireView() has a view to return.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun listsMethodsInCategoryOrderAndHandsTheClickedOneOn() {
        val dialog = show()
        val view = dialog.requireView()
        assertEquals("Add payment method", view.findViewById<TextView>(R.id.dialogListTitle).text.toString())
        // Takes exactly the first three children of the list container, one row per method.
        val rows = (0 until 3).map { view.findViewById<android.view.ViewGroup>(R.id.dialogListContainer).getChildAt(it) }
        // The rows come out as Card, Invoice, Mobile, which is the category order the test name
        // refers to.
        assertEquals(listOf("Card", "Invoice", "Mobile"), rows.map { it.findViewById<TextView>(R.id.dialogListItemNameText).text.toString() })
        // The separator is hidden on the first row only, so lines appear between rows but not
        // above the first.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.dialogListSeparator).visibility })
        // The Card row and its icon are disabled; the Invoice and Mobile rows stay enabled and
        // clickable.
        assertEquals(listOf(false, true, true), rows.map { it.isEnabled })
        assertFalse(rows[0].findViewById<View>(R.id.dialogListItemIcon).isEnabled)

        // Clicking the third row, Mobile, must report exactly that method and dismiss the sheet.
        rows[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Mobile"), events)
        // After idling, isAdded is false, which shows that the fragment was removed from its
        // manager.
        assertFalse(dialog.isAdded)

        // A second sheet checks the close button: "closed" is appended after the earlier "Mobile",
        // and this sheet is removed too.
        val closing = show()
        closing.requireView().findViewById<View>(R.id.dialogListCloseButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Mobile", "closed"), events)
        assertFalse(closing.isAdded)
    }

    @Test
    fun dialogInfoPassesThroughAParcelWhole() {
        // Each nullable slot is null in one case and set in the other, for example the body "Body"
        // versus null and the icon resource versus null. This covers both branches of writing and
        // reading each slot.
        for (info in listOf(ParkoDialogInfo("Title", "Body", "Yes", null, "No", R.drawable.ic_btn_close),
                ParkoDialogInfo("Title", null, "OK", "Later", null, null))) {
            val parcel = Parcel.obtain()
            info.writeToParcel(parcel, 0)
            // The read position is rewound to 0; otherwise createFromParcel would start reading at
            // the end of the written data.
            parcel.setDataPosition(0)
            assertEquals(info, ParkoDialogInfo.CREATOR.createFromParcel(parcel))
            // No data left over means reading consumed exactly what writeToParcel wrote, so the
            // writer and reader agree on field count and order.
            assertTrue(parcel.dataAvail() == 0)
            // Returns the parcel to the pool; it is not used after this.
            parcel.recycle()
        }
    }
}
