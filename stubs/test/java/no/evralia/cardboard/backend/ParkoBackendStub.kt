package no.evralia.cardboard.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import no.evralia.cardboard.main.payment.PaymentOption
import no.evralia.cardboard.main.product.permit.PermitProduct
import no.evralia.cardboard.main.product.permit.ProductVariant
import no.evralia.cardboard.permit.domain.PermitCategory
import no.evralia.cardboard.transport.TOrderInfoResponse
import no.evralia.cardboard.transport.TParking
import no.evralia.cardboard.transport.TPaymentOptionsResponse
import no.evralia.cardboard.transport.TPermit
import no.evralia.cardboard.transport.TPermitAquisitionResponse
import no.evralia.cardboard.transport.TProductDetailsResponse
import no.evralia.cardboard.transport.TStartDateOption
import no.evralia.columbia.transport.TBaseResponse
import no.evralia.columbia.transport.TResultCode

/**
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
 * machine, at the app's backend_base_url, answering the app's calls from backend-data.json
 * (categories, products, variants with their daily quota, the user's registered payment options).
 * Each answer is computed from the request; permits sold are remembered per variant and day.
 */
class ParkoBackendStub(baseUrl: String) {
    private val gson = Gson()
    private val data = javaClass.getResourceAsStream("/backend-data.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    private val sold = HashMap<String, Int>()
    private var permitsSold = 0
    private val server = URI(baseUrl).let { HttpServer.create(InetSocketAddress(it.host, it.port), 0) }

    /** The user's registered payment options, as the data file gives them until a caller sets others. */
    var paymentOptions: List<PaymentOption> = gson.fromJson(data["paymentOptions"], Array<PaymentOption>::class.java).toList()

    init {
        answer("/product") { query, _ -> productDetails(query) }
        answer("/acquire") { _, body -> acquire(body!!) }
        answer("/orderinfo") { _, body -> orderInfo(body!!) }
        answer("/paymentoptions") { _, _ -> TPaymentOptionsResponse(paymentOptions).done() }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Takes one call off the server, as when that part of the backend is down: it then answers 404. */
    fun unplug(path: String) = server.removeContext(path)

    private fun answer(path: String, handler: (Map<String, String>, JsonObject?) -> TBaseResponse) {
        server.createContext(path) { exchange ->
            val query = exchange.requestURI.rawQuery?.split("&")
                    ?.associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") } ?: emptyMap()
            val body = exchange.requestBody.reader().readText().takeIf { it.isNotEmpty() }?.let { JsonParser.parseString(it).asJsonObject }
            val bytes = gson.toJson(handler(query, body)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun find(list: String, key: String, value: String?) =
        data[list].asJsonArray.map { it.asJsonObject }.firstOrNull { it[key].asString == value }

    private fun productOf(variant: JsonObject) = find("products", "id", variant["productId"].asString)!!

    private fun categoryOf(product: JsonObject) = find("categories", "id", product["categoryId"].asString)!!

    private fun soldOn(variantId: String, date: String) = sold["$variantId/$date"] ?: 0

    private fun quotaOf(variant: JsonObject) = variant["dailyQuota"]?.asInt ?: Int.MAX_VALUE

    private fun productDetails(query: Map<String, String>): TBaseResponse {
        val variant = query["variantId"]?.let { find("variants", "id", it) } ?: query["path"]?.let { find("variants", "path", it) }
                ?: return TProductDetailsResponse().refused(TResultCode.NOT_FOUND, "No such product")
        val product = productOf(variant)
        return TProductDetailsResponse(gson.fromJson(product, PermitProduct::class.java), gson.fromJson(variant, ProductVariant::class.java),
                gson.fromJson(categoryOf(product), PermitCategory::class.java)).done()
    }

    private fun acquire(request: JsonObject): TBaseResponse {
        val response = TPermitAquisitionResponse()
        val variant = find("variants", "id", request["variantId"].asString) ?: return response.refused(TResultCode.NOT_FOUND, "No such product")
        val product = productOf(variant)
        val name = product["name"].asString
        val fields = request["fields"].asJsonArray.map { it.asJsonObject }
                .associate { it["fieldName"].asString to (it["fieldValue"]?.takeUnless { value -> value.isJsonNull }?.asString ?: "") }
        variant["inputFieldDefinitions"].asJsonArray.map { it.asJsonObject["fieldName"].asString }
                .firstOrNull { fields[it].isNullOrBlank() }?.let { return response.refused(TResultCode.INVALID_INPUT, "$it is missing") }
        val paymentOptionId = request["paymentOptionId"]?.takeUnless { it.isJsonNull }?.asString
        if (variant["priceCents"].asInt > 0 && paymentOptions.none { it.id == paymentOptionId }) {
            return response.refused(TResultCode.PAYMENT_REQUIRED, "$name needs a payment option")
        }
        val variantId = variant["id"].asString
        val regNumber = fields[REGISTRATION_NUMBER]
        val startDate = fields[START_DATE]
        if (startDate != null) {
            if (soldOn(variantId, startDate) >= quotaOf(variant)) return response.refused(TResultCode.SOLD_OUT, "$name is sold out on $startDate")
            sold["$variantId/$startDate"] = soldOn(variantId, startDate) + 1
        }
        if (categoryOf(product)["type"].asString == PARKING_TYPE) {
            response.parking = TParking(regNumber ?: "", variant["zone"].asString,
                    System.currentTimeMillis() + variant["minutes"].asLong * 60_000)
        } else {
            response.permit = TPermit("P-${++permitsSold}", name, regNumber, startDate, name,
                    "$name, ${variant["scope"].asString}, for $regNumber from $startDate")
        }
        return response.done()
    }

    private fun orderInfo(request: JsonObject): TBaseResponse {
        val variant = find("variants", "id", request["variantId"].asString) ?: return TOrderInfoResponse().refused(TResultCode.NOT_FOUND, "No such product")
        val from = LocalDate.parse(request["startDate"].asString)
        val options = (0L..6L).map { from.plusDays(it) }
                .filter { soldOn(variant["id"].asString, it.toString()) < quotaOf(variant) }
                .map { day -> TStartDateOption().apply { name = day.format(DAY_NAME); transportDate = day.toString() } }
        return TOrderInfoResponse(options).done()
    }

    private fun <T : TBaseResponse> T.done() = apply { resultCode = TResultCode.SUCCESS }

    private fun <T : TBaseResponse> T.refused(code: TResultCode, message: String) = apply {
        resultCode = code
        resultMessage = message
    }

    companion object {
        private const val REGISTRATION_NUMBER = "registration_number"
        private const val START_DATE = "start_date"
        private const val PARKING_TYPE = "parking"
        private val DAY_NAME = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH)
    }
}
