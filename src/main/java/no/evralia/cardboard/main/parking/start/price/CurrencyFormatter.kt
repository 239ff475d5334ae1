package no.evralia.cardboard.main.parking.start.price

import java.util.Locale

enum class CurrencyDecimalMode { IF_NEEDED }

/**
 * Formats a price in öre as kronor: whole kronor alone when IF_NEEDED finds no öre ("50 kr"),
 * else with two decimals ("129,50 kr").
 */
class CurrencyFormatter {
    fun formatCents(cents: Int, mode: CurrencyDecimalMode): String {
        // cents is a multiple of 100 here, so integer division is exact: 5000 gives "50 kr".
        if (mode == CurrencyDecimalMode.IF_NEEDED && cents % 100 == 0) return "${cents / 100} kr"
        // The locale is fixed, so the decimal comma does not follow the device's language.
        return String.format(Locale("sv", "SE"), "%.2f kr", cents / 100.0)
    }
}
