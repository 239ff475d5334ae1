/*
 * Builds a result intent holding the permit under EXTRA_PERMIT.
 */
package no.evralia.cardboard.main.product.permit

import android.content.Intent

object PermitBundleManager {
    const val EXTRA_PERMIT = "EXTRA_PERMIT"

    fun createResultIntent(permit: Permit?): Intent = Intent().putExtra(EXTRA_PERMIT, permit)
}
