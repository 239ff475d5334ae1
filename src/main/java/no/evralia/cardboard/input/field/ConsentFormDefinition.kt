package no.evralia.cardboard.input.field

import android.content.Context
import java.io.Serializable
import no.evralia.parko.varberg.R

/**
 * The consent box of a form: its text, and whether it must be ticked before the form is sent.
 */
class ConsentFormDefinition(val serviceHourText: String?, val locationServiceNeeded: Boolean) : Serializable {
    /**
     * A null type matches no entry, so it never asks for consent.
     */
    companion object {
        /**
         * The category types that ask for consent are an app setting.
         */
        fun shouldShowConsent(context: Context, type: String?): Boolean =
            context.resources.getStringArray(R.array.consent_category_types).contains(type)
    }
}
