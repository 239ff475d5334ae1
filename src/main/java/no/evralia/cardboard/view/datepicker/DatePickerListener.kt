/*
 * Notified when a date picker updates a field, with the form and that field's definition.
 */
package no.evralia.cardboard.view.datepicker

import no.evralia.cardboard.input.InputForm
import no.evralia.cardboard.input.field.InputFieldDefinition

interface DatePickerListener {
    fun onDatePickerUpdate(inputForm: InputForm, formFieldDefinition: InputFieldDefinition)
}
