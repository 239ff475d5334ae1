/*
 * Builds its views from the Serializable arguments set by getInstance and keeps each field object
 * paired with its view in fields. currentForm reads those pairs to build a fresh InputForm. The
 * start date button opens a picker only after updateAvailabilityOnDatePicker has supplied options;
 * a pick writes into the field object and reports through DatePickerListener. The submit button
 * belongs to the host ProductPurchaseActivity, so its text and enabled state are set through the
 * host. onSubmitClicked must run only once the view exists.
 */
package no.evralia.cardboard.input

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import no.evralia.cardboard.input.field.ConsentFormDefinition
import no.evralia.cardboard.input.field.InputFieldDefinition
import no.evralia.cardboard.main.product.purchase.ProductPurchaseActivity
import no.evralia.cardboard.permit.domain.Availability
import no.evralia.cardboard.view.datepicker.DatePickerListener
import no.evralia.parko.varberg.R

/**
 * Shows a form definition: title, description, one entry per field (tagged with its field name;
 * the start date is picked among the latest availability), the consent box and the terms. The
 * host activity gets the filled-in form through InputFormHandler when it is valid.
 */
class InputFormFragment : Fragment() {
    /**
     * Read on first use from the arguments that getInstance puts in.
     */
    private val definition by lazy { requireArguments().getSerializable(ARG_DEFINITION) as InputFormDefinition }
    private val consent by lazy { requireArguments().getSerializable(ARG_CONSENT) as ConsentFormDefinition? }
    /**
     * Pairs are kept in definition order; onSubmitClicked relies on this order matching
     * currentForm's to put each error on the right view.
     */
    private val fields = ArrayList<Pair<InputFieldDefinition, TextView>>()
    /**
     * Null until updateAvailabilityOnDatePicker is called, and until then the start date button
     * does nothing.
     */
    private var availability: Availability? = null

    /**
     * The host must be a ProductPurchaseActivity; a detached fragment gives null.
     */
    private val submitButton
        get() = (activity as ProductPurchaseActivity?)?.submitButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.input_form, container, false)
        view.findViewById<TextView>(R.id.inputFormTitle).text = definition.descriptionTitle
        view.findViewById<TextView>(R.id.inputFormDescription).text = definition.description
        view.findViewById<TextView>(R.id.inputFormTerms).text = definition.termsUrl
        @Suppress("UNCHECKED_CAST")
        val savedFields = requireArguments().getSerializable(ARG_SAVED_FIELDS) as List<InputFieldDefinition>?
        val fieldContainer = view.findViewById<LinearLayout>(R.id.inputFormFields)
        // onCreateView runs again when the view is recreated, and without clearing, pairs for the
        // old views would remain.
        fields.clear()
        definition.fieldDefinitions.forEach {
            // A saved value with the same name wins over the definition's value. For example, a
            // saved plate=ABC123 over a definition value of null shows ABC123. A new object is
            // made so that picks don't change the definition.
            val field = InputFieldDefinition(it.fieldName, savedFields?.firstOrNull { saved -> saved.fieldName == it.fieldName }?.fieldValue ?: it.fieldValue)
            // The start date is chosen from a list rather than typed. It gets a Button, and its
            // value lives in the field object, not in the button text.
            val fieldView = if (field.fieldName == InputForm.START_DATE) Button(context) else EditText(context)
            if (fieldView is Button) fieldView.setOnClickListener { pickStartDate(field, fieldView) }
            fieldView.tag = field.fieldName
            fieldView.hint = field.fieldName
            fieldView.text = field.fieldValue
            fields.add(field to fieldView)
            fieldContainer.addView(fieldView)
        }
        consent?.let {
            view.findViewById<CheckBox>(R.id.inputFormConsent).apply {
                visibility = View.VISIBLE
                text = it.serviceHourText
            }
        }
        return view
    }

    /**
     * Reports the initial values to a listening host each time the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? InputFormChangeListener)?.onInputFormPopulated(currentForm())
    }

    /**
     * EditText values are read live. A Button field's value comes from the field object, where
     * pickStartDate stores the transport date while the button shows the option's name.
     */
    private fun currentForm() = InputForm(fields.map { (field, view) ->
        InputFieldDefinition(field.fieldName, if (view is EditText) view.text.toString() else field.fieldValue)
    })

    private fun pickStartDate(field: InputFieldDefinition, button: TextView) {
        // With no availability yet, the click is ignored.
        val options = availability?.startDateOptions ?: return
        AlertDialog.Builder(requireContext()).setItems(options.map { it.name }.toTypedArray()) { _, which ->
            field.fieldValue = options[which].transportDate
            button.text = options[which].name
            (activity as? DatePickerListener)?.onDatePickerUpdate(currentForm(), field)
        }.show()
    }

    /**
     * Marks each empty field, and an unticked consent that is needed, and hands a valid form on.
     */
    fun onSubmitClicked() {
        val form = currentForm()
        var valid = true
        // Errors are matched to views by index, which works because currentForm keeps the order of
        // fields.
        form.fields.forEachIndexed { index, field ->
            if (field.fieldValue.isNullOrBlank()) {
                fields[index].second.error = getString(R.string.input_form_field_required)
                valid = false
            }
        }
        val consentBox = requireView().findViewById<CheckBox>(R.id.inputFormConsent)
        // Consent blocks submission only when locationServiceNeeded is true; otherwise an unticked
        // box is accepted.
        if (consent?.locationServiceNeeded == true && !consentBox.isChecked) {
            consentBox.error = getString(R.string.input_form_field_required)
            valid = false
        }
        // Every error is set before this check, so all missing fields show at once; the host must
        // implement InputFormHandler.
        if (valid) (activity as InputFormHandler).onValidFormSubmitted(form)
    }

    fun setHasMultiplePaymentOptions(hasMultiplePaymentOptions: Boolean) {
        submitButton?.let {
            // With several payment options the button shows the continue text; otherwise it shows
            // the definition's submit text.
            it.text = if (hasMultiplePaymentOptions) it.context.getString(R.string.action_button_text_continue) else definition.submitText
        }
    }

    fun updateAvailabilityOnDatePicker(availability: Availability) {
        // Only stores the options; the button uses them on its next click.
        this.availability = availability
    }

    fun showProgress() {
        view?.findViewById<View>(R.id.inputFormProgress)?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        view?.findViewById<View>(R.id.inputFormProgress)?.visibility = View.GONE
    }

    fun enableSubmitButton() {
        submitButton?.isEnabled = true
    }

    fun disableSubmitButton() {
        submitButton?.isEnabled = false
    }

    /**
     * Returns a copy of the current values as an ArrayList, the type getInstance takes for
     * savedFields.
     */
    fun getVehicleFieldDefinition(): ArrayList<InputFieldDefinition> = ArrayList(currentForm().fields)

    companion object {
        private const val ARG_DEFINITION = "ARG_DEFINITION"
        private const val ARG_SAVED_FIELDS = "ARG_SAVED_FIELDS"
        private const val ARG_CONSENT = "ARG_CONSENT"

        // savedFields may be null, in which case each field starts from its definition value.
        fun getInstance(definition: InputFormDefinition, savedFields: ArrayList<InputFieldDefinition>?, consent: ConsentFormDefinition?) =
            InputFormFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DEFINITION, definition)
                    putSerializable(ARG_SAVED_FIELDS, savedFields)
                    putSerializable(ARG_CONSENT, consent)
                }
            }
    }
}
