// Stand-in for the SDK's JSON-RPC 2.0 backend, on loopback (okhttp's MockWebServer with a
// dispatcher), used by the tests and the example. It issues tokens, serves the campaigns context
// it was started with, keeps what `store` sends per model and answers `verify_purchase`.
package com.talvotix.stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class BackendStub {
    private val server = MockWebServer()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val storedObjects = ConcurrentHashMap<String, MutableList<JsonElement>>()
    private val received = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val held = ConcurrentHashMap<String, CountDownLatch>()
    private var context: JsonElement = JsonNull.INSTANCE
    private val issued = AtomicInteger()

    /** Until set, `verify_purchase` answers unpaid. */
    @Volatile
    var purchasesPaid = false

    val tokensIssued: Int get() = issued.get()

    /** Base URL ending in "/", as the SDK's Environment.url is used for Retrofit's base URL too. */
    val url: String get() = server.url("/").toString()

    fun start(contextJson: String): BackendStub {
        context = JsonParser.parseString(contextJson)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
        return this
    }

    fun stop() = server.shutdown()

    fun stored(model: String): List<JsonElement> = storedObjects[model].orEmpty().toList()

    /** The params of each call of the method, in the order they came. */
    fun calls(method: String): List<JsonObject> = received[method].orEmpty().toList()

    /** Calls of the method are recorded at once but answered only after [release]. */
    fun hold(method: String) {
        held[method] = CountDownLatch(1)
    }

    fun release(method: String) {
        held.remove(method)?.countDown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val payload = try {
            JsonParser.parseString(request.body.readUtf8()).asJsonObject
        } catch (e: Exception) {
            return error(JsonNull.INSTANCE, 400, -32700, "Parse error")
        }
        val id = payload.get("id") ?: JsonNull.INSTANCE
        val params = payload.get("params")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val header = request.getHeader("Authorization")
        val method = payload.get("method")?.asString
        method?.let { received.computeIfAbsent(it) { CopyOnWriteArrayList() }.add(params) }
        method?.let { held[it]?.await() }
        return when (method) {
            "getToken" -> result(id, newToken())
            "reissueToken" ->
                if (token(header, jwt = true) == null) error(id, 401, REVOKED_TOKEN, "Token revoked")
                else result(id, newToken())
            "getContext" ->
                if (token(header, jwt = true) == null) error(id, 401, EXPIRED_TOKEN, "Token expired")
                else result(id, context)
            "store" ->
                if (token(header, jwt = false) == null) error(id, 401, EXPIRED_TOKEN, "Token expired")
                else {
                    val model = params.get("model")?.asString ?: return error(id, 400, -32602, "Invalid params")
                    storedObjects.computeIfAbsent(model) { CopyOnWriteArrayList() }
                        .addAll(params.getAsJsonArray("objects") ?: emptyList())
                    result(id, true)
                }
            "verify_purchase" ->
                if (token(header, jwt = false) == null) error(id, 401, EXPIRED_TOKEN, "Token expired")
                else result(id, if (purchasesPaid) "OK" else "NOT_PAID")
            else -> error(id, 404, -32601, "Method not found")
        }
    }

    private fun newToken(): String {
        issued.incrementAndGet()
        return UUID.randomUUID().toString().also { tokens.add(it) }
    }

    /** The issued token the header carries: "JWT <token>" for token and context calls, bare otherwise. */
    private fun token(header: String?, jwt: Boolean): String? {
        val value = if (jwt) header?.takeIf { it.startsWith("JWT ") }?.removePrefix("JWT ") else header
        return value?.takeIf { it in tokens }
    }

    private fun result(id: JsonElement, result: Any) = respond(200, JsonObject().apply {
        add("id", id)
        when (result) {
            is JsonElement -> add("result", result)
            is Boolean -> addProperty("result", result)
            else -> addProperty("result", result.toString())
        }
    })

    private fun error(id: JsonElement, status: Int, code: Int, message: String) = respond(status, JsonObject().apply {
        add("id", id)
        add("error", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
        })
    })

    private fun respond(status: Int, body: JsonObject) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json")
        .setBody(body.apply { addProperty("jsonrpc", "2.0") }.toString())

    companion object {
        const val EXPIRED_TOKEN = 3
        const val REVOKED_TOKEN = 5
    }
}
