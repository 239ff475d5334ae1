/*
 * Shows a bottom-sheet list of payment methods, one row per method, and reports the row the user
 * picks to the listener. newInstance stores the methods and the already registered options as
 * fragment arguments. onViewCreated reads them back and builds the rows. A method that already has
 * a registered option and does not allow multiple registrations is shown disabled. Closing the
 * sheet and picking a row both dismiss it and notify the listener.
 */
package no.evralia.cardboard.main.payment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.Serializable
import no.evralia.cardboard.view.BottomSheetListDialogFragment
import no.evralia.parko.varberg.R

class PaymentMethodSelectDialogFragment : BottomSheetListDialogFragment<PaymentMethod>() {
    private var paymentMethods: List<PaymentMethod> = ArrayList()
    private var registeredPaymentOptions: List<PaymentOption> = ArrayList()

    companion object {
        private const val KEY_ACCESSIBLE_PAYMENT_METHODS = "KEY_ACCESSIBLE_PAYMENT_METHODS"
        private const val KEY_ACTIVE_PAYMENT_OPTIONS = "KEY_ACTIVE_PAYMENT_OPTIONS"

        @JvmStatic
        fun newInstance(
            paymentMethods: List<PaymentMethod>,
            registeredPaymentOptions: List<PaymentOption>,
            listener: DialogCallback<PaymentMethod>
        ): PaymentMethodSelectDialogFragment {
            return PaymentMethodSelectDialogFragment().apply {
                this.listener = listener

                Bundle().apply {
                    // These casts need the lists passed in to be Serializable, as ArrayList is;
                    // any other list throws ClassCastException here.
                    putSerializable(KEY_ACCESSIBLE_PAYMENT_METHODS, paymentMethods as Serializable)
                    putSerializable(KEY_ACTIVE_PAYMENT_OPTIONS, registeredPaymentOptions as Serializable)
                    arguments = this
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.dialogListTitle).text = getString(R.string.add_payment_dialog_add_method)

        // With no arguments, both lists stay empty and the sheet shows no rows.
        arguments?.let {
            paymentMethods = it.getSerializable(KEY_ACCESSIBLE_PAYMENT_METHODS) as List<PaymentMethod>
            registeredPaymentOptions = it.getSerializable(KEY_ACTIVE_PAYMENT_OPTIONS) as List<PaymentOption>
        }

        binding.dialogListCloseButton.setOnClickListener {
            dismiss()
            listener.onBottomDialogClose()
        }

        addMethodViews()
    }

    private fun addMethodViews() {
        binding.dialogListContainer.removeAllViews()

        // sortedBy is stable, so methods in the same category keep their input order; index counts
        // positions in this sorted order.
        paymentMethods.sortedBy { it.category.ordinal }.forEachIndexed { index, item ->
            val listItem = View.inflate(context, no.evralia.cardboard.R.layout.dialog_list_item, null)

            // Only the topmost row shown hides its separator, so no line appears above the first
            // entry.
            if (index == 0) {
                listItem.findViewById<View>(R.id.dialogListSeparator).visibility = View.GONE
            }
            val itemNameText = listItem.findViewById<TextView>(R.id.dialogListItemNameText)
            itemNameText.text = item.methodName

            val iconImageView = listItem.findViewById<ImageView>(R.id.dialogListItemIcon)
            iconImageView.setImageDrawable(PaymentUtils.getPaymentMethodIcon(requireContext(), item.category))

            // The listener is notified before the dialog is dismissed.
            listItem.setOnClickListener {
                listener.onBottomDialogItemClicked(item)
                dismiss()
            }

            // Methods already registered are disabled unless multiple registrations are allowed
            if (PaymentUtils.hasRegisteredOption(item, registeredPaymentOptions) && !item.allowMultiple) {
                itemNameText.isEnabled = false
                iconImageView.isEnabled = false
                // Disabling the row also stops its click listener from firing, so a blocked method
                // cannot be picked.
                listItem.isEnabled = false
            }
            binding.dialogListContainer.addView(listItem)
        }
    }
}
