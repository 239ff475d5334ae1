/*
 * A filled-in form plus the two host callbacks for it: one when the form is populated and one when
 * it passes validation.
 */
package no.evralia.cardboard.input

import no.evralia.cardboard.input.field.InputFieldDefinition

/**
 * The values of a filled-in form, one per field.
 */
class InputForm(val fields: List<InputFieldDefinition>) {
    /**
     * With duplicate names the first match wins; an absent field or unset value gives null.
     */
    fun valueOf(fieldName: String): String? = fields.firstOrNull { it.fieldName == fieldName }?.fieldValue

    companion object {
        const val START_DATE = "start_date"
    }
}

interface InputFormHandler {
    fun onValidFormSubmitted(inputForm: InputForm)
}

interface InputFormChangeListener {
    fun onInputFormPopulated(inputForm: InputForm)
}
