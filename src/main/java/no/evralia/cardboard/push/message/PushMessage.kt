/*
 * A push message's texts and its event, whose type may be absent.
 */
package no.evralia.cardboard.push.message

class PushMessage(val subject: String?, val body: String?, val pushEvent: PushEvent)

class PushEvent(val type: PushMessageType?)

enum class PushMessageType { PAYMENT_FAILING, PAYMENT_FAILED }
