package no.evralia.columbia.transport

/**
 * Every backend answer carries a result code; only SUCCESS means the request was carried out, any
 * other code comes with a message that says why not.
 */
open class TBaseResponse(var resultCode: TResultCode? = null, var resultMessage: String? = null)

/**
 * A response left at its defaults has a null code, which is not SUCCESS.
 */
enum class TResultCode { SUCCESS, NOT_FOUND, INVALID_INPUT, PAYMENT_REQUIRED, SOLD_OUT }
