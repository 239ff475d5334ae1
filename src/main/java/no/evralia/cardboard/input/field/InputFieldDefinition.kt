/*
 * A named form field whose value may be unset; Serializable for bundles.
 */
package no.evralia.cardboard.input.field

import java.io.Serializable

class InputFieldDefinition(var fieldName: String = "", var fieldValue: String? = null) : Serializable
