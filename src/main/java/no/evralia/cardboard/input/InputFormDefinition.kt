/*
 * The form a variant asks for. It is Serializable so it can travel in fragment arguments, and its
 * price is in cents.
 */
package no.evralia.cardboard.input

import java.io.Serializable
import no.evralia.cardboard.input.field.InputFieldDefinition

class InputFormDefinition : Serializable {
    var descriptionTitle: String? = null
    var submitText: String? = null
    var description: String? = null
    var fieldDefinitions: List<InputFieldDefinition> = ArrayList()
    var priceCents: Int = 0
    var termsUrl: String? = null
}
