/*
 * Wraps a Volley Network so that, when enabled, each request goes to the delegate and one
 * NetworkLogEntry describing it is written to the LogWriter. Request headers and a body clipped to
 * maxLogBytes are captured before the call. On success the response body is decoded with the
 * charset from its headers, clipped and passed through JsonUtils.prettyOrRaw. On failure the entry
 * gets no status and an error text, and the original throwable is rethrown. When disabled, the
 * delegate is called and nothing is captured.
 */
package unnamed

import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.toolbox.HttpHeaderParser
import com.calldorado.util.JsonUtils
import java.nio.charset.Charset
import java.util.UUID
import kotlin.math.min

class LoggingNetwork(
    private val delegate: Network,
    private val writer: LogWriter,
    private val enabled: Boolean,
    private val maxLogBytes: Int
) : Network {

    /**
     * Reading Volley request headers may throw, so any throwable becomes an empty map and logging
     * does not stop the request.
     */
    private fun requestHeaders(request: Request<*>): Map<String, String> = try {
        request.headers ?: emptyMap()
    } catch (_: Throwable) {
        emptyMap()
    }

    /**
     * Keeps at most max bytes: a 10,000-byte body with max 4096 yields 4096 bytes. Returns null
     * when there is no body or reading it throws.
     */
    private fun requestBody(request: Request<*>, max: Int): ByteArray? = try {
        request.body?.let { it.copyOf(min(it.size, max)) }
    } catch (_: Throwable) {
        null
    }

    private fun decodeBody(bytes: ByteArray?, charset: java.nio.charset.Charset, max: Int): String {
        if (bytes == null) return ""
        // The slice is clipped again here because response data arrives unclipped.
        val slice = bytes.copyOf(min(bytes.size, max))
        return try {
            String(slice, charset)
        } catch (_: Throwable) {
            String(slice, Charsets.UTF_8)
        }
    }

    /**
     * -1 is Volley's deprecated GET-or-POST method, so its real verb is not known and it is marked
     * with a question mark.
     */
    private fun methodName(m: Int): String = when (m) {
        Request.Method.GET -> "GET"
        Request.Method.POST -> "POST"
        Request.Method.PUT -> "PUT"
        Request.Method.DELETE -> "DELETE"
        Request.Method.HEAD -> "HEAD"
        Request.Method.OPTIONS -> "OPTIONS"
        Request.Method.TRACE -> "TRACE"
        Request.Method.PATCH -> "PATCH"
        -1 -> "POST?"
        else -> "UNKNOWN"
    }

    override fun performRequest(request: Request<*>): NetworkResponse {
        if (!enabled) return delegate.performRequest(request)

        val id = UUID.randomUUID().toString()
        // nanoTime gives the duration, and integer division truncates it: 2,499,999 ns becomes 2
        // ms.
        val t0 = System.nanoTime()
        val reqBodyBytes = requestBody(request, maxLogBytes)
        val reqContentType = request.bodyContentType
        val reqHdrs = requestHeaders(request)

        try {
            val resp = delegate.performRequest(request)
            val durationMs = ((System.nanoTime() - t0) / 1_000_000)
            val respHdrs = resp.headers ?: emptyMap()
            // parseCharset returns "UTF-8" when Content-Type names no charset. forName may still
            // reject the name it returns, so the fallback below is needed.
            val charSet = HttpHeaderParser.parseCharset(resp.headers, "UTF-8")

            // Safe charset resolve
            val charset = try {
                Charset.forName(charSet)
            } catch (_: Throwable) {
                Charsets.UTF_8
            }

            val respBodyStr = decodeBody(resp.data, charset, maxLogBytes)
            val respContent = JsonUtils.prettyOrRaw(respBodyStr, respHdrs["Content-Type"])

            // On this path the captured request bytes are decoded with the response's charset.
            val reqBodyStr = reqBodyBytes?.let { String(it, charset) } ?: ""
            // prettyOrRaw also runs on an empty string when no body was captured, and takeIf then
            // sets reqBody to null.
            val reqContent = JsonUtils.prettyOrRaw(reqBodyStr, reqContentType)
            writer.log(
                NetworkLogEntry(
                    id = id,
                    timestampMs = System.currentTimeMillis(),
                    url = request.url,
                    method = methodName(request.method),
                    statusCode = resp.statusCode,
                    durationMs = durationMs,
                    reqHeaders = reqHdrs,
                    respHeaders = respHdrs,
                    reqBody = reqContent.takeIf { reqBodyBytes != null },
                    respBody = respContent
                )
            )

            return resp
        } catch (t: Throwable) {
            // The failure entry has a null status and an empty response header map.
            val durationMs = ((System.nanoTime() - t0) / 1_000_000)
            writer.log(
                NetworkLogEntry(
                    id = id,
                    timestampMs = System.currentTimeMillis(),
                    url = request.url,
                    method = methodName(request.method),
                    statusCode = null,
                    durationMs = durationMs,
                    reqHeaders = reqHdrs,
                    respHeaders = emptyMap(),
                    reqBody = reqBodyBytes?.let {
                        String(it, Charsets.UTF_8)
                    },
                    respBody = "*** network error: ${t::class.java.simpleName}: ${t.message} ***"
                )
            )
            // The same throwable is rethrown so callers see the delegate's failure unchanged.
            throw t
        }
    }
}
