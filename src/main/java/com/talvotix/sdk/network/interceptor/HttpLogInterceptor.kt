/*
 * Logs HTTP traffic through Logger as an OkHttp interceptor: it prints the request line and body,
 * forwards the request, then prints the status line and, when it can, the response body. Bodies
 * are printed only when isPlaintext judges them to be text; gzip responses are decompressed from a
 * copy, and other encodings are skipped. The response body is buffered in full and read through
 * clones, so later code still receives the whole body. Failures from the chain are logged and
 * rethrown.
 */
package com.talvotix.sdk.network.interceptor

import com.talvotix.sdk.utils.Logger
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource

class HttpLogInterceptor : Interceptor {

    companion object {
        private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
            val contentEncoding = headers["Content-Encoding"]
            return (contentEncoding != null &&
                    !contentEncoding.equals("identity", ignoreCase = true) &&
                    !contentEncoding.equals("gzip", ignoreCase = true))
        }

        // Checks up to the first 16 code points of the buffer for non-whitespace control characters
        fun isPlaintext(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                // Looks at no more than 64 bytes, enough for 16 code points of up to four bytes
                // each; a 10-byte body copies all 10 bytes and the loop stops once prefix is
                // exhausted.
                val byteCount = if (buffer.size < 64) buffer.size else 64
                buffer.copyTo(prefix, 0, byteCount)
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (e: EOFException) {
                return false
            }

        }
    }

    private val utf8 = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val logLine = "--> " + request.method + " " + request.url
        Logger.log(logLine)
        val requestBody = request.body
        if (requestBody != null) {
            val buffer = Buffer()
            // Writes the body into a local buffer used only for logging; the request passed on
            // below is the unchanged chain.request().
            requestBody.writeTo(buffer)

            val contentType = requestBody.contentType()
            val charset = contentType?.charset(utf8) ?: utf8
            Logger.log("")
            if (isPlaintext(buffer)) {
                Logger.log(buffer.readString(charset))
                Logger.log("--> END " + request.method)
            } else {
                Logger.log("--> END " + request.method)
            }
        }
        // Make request
        val response: Response = try {
            chain.proceed(chain.request())
        } catch (ex: Exception) {
            Logger.logError("<-- HTTP FAILED: $ex")
            throw ex
        }

        // Log receiving of result
        Logger.log("<-- HTTP RESULT: ${response.code}${if (response.message.isEmpty()) "" else " ${response.message}"} ${response.request.url}")

        val responseBody = response.body
        // contentLength() is -1 when the length is unknown, so only a declared length of 0
        // suppresses the body print below.
        val contentLength = responseBody?.contentLength() ?: 0L

        val headers = response.headers

        if (responseBody == null || !response.promisesBody()) {
            Logger.log("<-- END HTTP")
        } else if (bodyHasUnknownEncoding(response.headers)) {
            Logger.log("<-- END HTTP (encoded body omitted)")
        } else {
            val source = responseBody.source()
            // The bytes stay in the source's buffer without being consumed, which is what lets the
            // caller still read the body after logging.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            var buffer = source.buffer

            if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            val contentType = responseBody.contentType()
            val charset = (contentType?.charset(utf8)) ?: utf8

            if (!isPlaintext(buffer)) {
                Logger.log("")
                Logger.log("<-- END HTTP")

                return response
            }

            if (contentLength != 0L) {
                Logger.log("")
                Logger.log(buffer.clone().readString(charset))
            }

            Logger.log("<-- END HTTP")
        }
        return response
    }
}
