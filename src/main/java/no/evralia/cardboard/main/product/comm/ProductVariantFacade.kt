/*
 * Both lookups URL-encode their key into the query and share fetch. fetch asks ParkoClient for
 * product details and splits them into product, variant and category.
 */
package no.evralia.cardboard.main.product.comm

import android.content.Context
import java.io.IOException
import java.net.URLEncoder
import no.evralia.cardboard.comm.ParkoClient
import no.evralia.cardboard.comm.ParkoRequestResponse
import no.evralia.cardboard.main.product.permit.PermitProduct
import no.evralia.cardboard.main.product.permit.ProductVariant
import no.evralia.cardboard.permit.domain.PermitCategory
import no.evralia.cardboard.transport.TProductDetailsResponse

/**
 * Loads a variant with its product and category. A variant the backend doesn't know gives null;
 * a backend that can't be reached throws.
 */
class ProductVariantFacade(context: Context) {
    private val client = ParkoClient(context)

    fun fetchProductDetailsForVariant(id: String) = fetch("product?variantId=" + URLEncoder.encode(id, "UTF-8"))

    fun fetchProductDetailsFromPath(path: String) = fetch("product?path=" + URLEncoder.encode(path, "UTF-8"))

    private fun fetch(query: String): Triple<PermitProduct, ProductVariant, PermitCategory>? =
        when (val response = client.call(query, null, TProductDetailsResponse::class.java)) {
            is ParkoRequestResponse.Success -> with(response.data) { Triple(product!!, variant!!, category!!) }
            is ParkoRequestResponse.Error -> if (response.exception is IOException) throw response.exception else null
        }
}
