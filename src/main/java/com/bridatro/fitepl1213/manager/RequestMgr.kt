package com.bridatro.fitepl1213.manager

import android.content.Context

import com.google.gson.JsonObject
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

/**
 * JSON requests to the identity service (checkd). Bodies go as application/json; the stored checkd
 * token, when there is one, goes as a Bearer Authorization header. Each completion gets (success =
 * a 2xx reply, HTTP status code or error message, reply body as a String or null on a failure
 * without body). Replies come on the calling thread's looper, as with RequestManager.
 */
object RequestMgr {

    private const val jsonType = "application/json"
    private const val timeout = 15000
    private val client = AsyncHttpClient()

    fun getRequest(context: Context, url: String, completion: (Boolean, String, Any?) -> Unit) {
        prepare(context)
        client.get(context, url, handler(completion))
    }

    fun postRequest(context: Context, url: String, body: JsonObject, completion: (Boolean, String, Any?) -> Unit) {
        prepare(context)
        client.post(context, url, entity(body), jsonType, handler(completion))
    }

    fun putRequest(context: Context, url: String, body: JsonObject, completion: (Boolean, String, Any?) -> Unit) {
        prepare(context)
        client.put(context, url, entity(body), jsonType, handler(completion))
    }

    fun deleteRequest(context: Context, url: String, body: JsonObject, completion: (Boolean, String, Any?) -> Unit) {
        prepare(context)
        client.delete(context, url, entity(body), jsonType, handler(completion))
    }

    private fun prepare(context: Context) {
        client.setTimeout(timeout)
        client.removeHeader("Authorization")
        val jwt = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("checkdjwt", "")
        if (!jwt.isNullOrEmpty()) {
            client.addHeader("Authorization", "Bearer $jwt")
        }
    }

    private fun entity(body: JsonObject) = StringEntity(body.toString(), "UTF-8")

    private fun handler(completion: (Boolean, String, Any?) -> Unit) = object : AsyncHttpResponseHandler() {
        override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
            completion(true, statusCode.toString(), String(responseBody ?: ByteArray(0), Charsets.UTF_8))
        }

        override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
            completion(false, error?.localizedMessage ?: statusCode.toString(), responseBody?.let { String(it, Charsets.UTF_8) })
        }
    }
}
