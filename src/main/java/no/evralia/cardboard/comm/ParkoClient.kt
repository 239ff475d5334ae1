package no.evralia.cardboard.comm

import android.content.Context
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import no.evralia.cardboard.comm.ParkoRequestResponse.Companion.isSuccess
import no.evralia.columbia.transport.TBaseResponse
import no.evralia.parko.varberg.R

/**
 * Talks JSON to the backend at the base URL that the backend_base_url setting holds. A body makes
 * the call a POST. A result code other than SUCCESS, or a failed connection, is an Error.
 */
class ParkoClient(context: Context) {
    private val baseUrl = context.getString(R.string.backend_base_url)
    private val gson = Gson()

    /**
     * Only IOException becomes an Error; a Gson parse failure is a runtime exception and reaches
     * the caller.
     */
    fun <T : TBaseResponse> call(path: String, body: Any?, type: Class<T>): ParkoRequestResponse<T> = try {
        // The path is appended as is, so it carries its own query string.
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // Kotlin's toByteArray encodes UTF-8.
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
        // With no body this is a GET. For an HTTP status of 400 or more, inputStream throws an
        // IOException, which ends up as an Error.
        val response = connection.inputStream.bufferedReader().use { gson.fromJson(it, type) }
        if (response.isSuccess()) ParkoRequestResponse.Success(response)
        else ParkoRequestResponse.Error(Exception(response.resultMessage))
    } catch (e: IOException) {
        ParkoRequestResponse.Error(e)
    }
}
