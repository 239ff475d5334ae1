/*
 * Represents a call's outcome as either Success, carrying non-null data, or Error, carrying an
 * exception; isSuccess compares a transport response's result code against SUCCESS.
 */
package no.evralia.cardboard.comm

import no.evralia.columbia.transport.TBaseResponse
import no.evralia.columbia.transport.TResultCode

sealed class ParkoRequestResponse<out T> {
    class Success<out T : Any>(val data: T) : ParkoRequestResponse<T>()
    class Error(val exception: Exception) : ParkoRequestResponse<Nothing>()

    companion object {
        fun TBaseResponse.isSuccess(): Boolean {
            return this.resultCode == TResultCode.SUCCESS
        }
    }
}
