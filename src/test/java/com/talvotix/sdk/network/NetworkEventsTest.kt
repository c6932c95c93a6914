/*
 * Drives the SDK's AuthorizationManager, NetworkClient and EventHandler over real HTTP against a
 * BackendStub on loopback. An OkHttp interceptor records every JSON-RPC method the client sends,
 * so tests can assert the exact call sequence, and it can make store calls fail. setUp starts the
 * stub and sets the "talvotix.backend.url" property before building storage, client, config and
 * auth manager; tearDown stops the stub and clears the property. Tests wait through a polling
 * helper that also drains the Robolectric main looper on each pass, so tasks posted there keep
 * running while the test waits.
 */
package com.talvotix.sdk.network

import android.os.Looper.getMainLooper
import com.google.gson.JsonParser
import com.talvotix.sdk.analytics.AnalyticsEventStorage
import com.talvotix.sdk.analytics.EventHandler
import com.talvotix.sdk.analytics.EventType
import com.talvotix.sdk.analytics.events.CustomSessionEvent
import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.core.UserConfig
import com.talvotix.sdk.model.config.Application
import com.talvotix.sdk.model.config.User
import com.talvotix.sdk.network.interceptor.HttpLogInterceptor
import com.talvotix.sdk.session.SessionCounter
import com.talvotix.stubs.backend.BackendStub
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NetworkEventsTest {
    private lateinit var stub: BackendStub
    private lateinit var storage: GeneralStorage
    private lateinit var auth: AuthorizationManager
    private lateinit var client: NetworkClient
    private val app get() = RuntimeEnvironment.getApplication()

    /** JSON-RPC methods as sent, "store:<objects>" for store calls. */
    private val calls = CopyOnWriteArrayList<String>()

    /**
     * Set on the test thread but read inside the interceptor, which runs on whichever thread
     * executes the call.
     */
    @Volatile
    private var failStores = false

    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        val payload = JsonParser.parseString(Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()).asJsonObject
        val method = payload["method"].asString
        // A call whose params carry an "objects" array is recorded with its size, so a store of
        // ten events becomes "store:10"; getToken has no such array and is recorded bare.
        calls += payload.getAsJsonObject("params")?.getAsJsonArray("objects")?.let { "$method:${it.size()}" } ?: method
        // Recording happens first, so a failed store still appears in calls while the stub never
        // sees it.
        if (method == "store" && failStores) throw IOException("offline")
        chain.proceed(chain.request())
    }.addInterceptor(HttpLogInterceptor()).build()

    @Before
    fun setUp() {
        // The campaigns context served is an empty object; these tests never ask for it.
        stub = BackendStub().start("{}")
        System.setProperty("talvotix.backend.url", stub.url)
        storage = GeneralStorage(app)
        client = NetworkClient(http, storage)
        val user = User("user-1", storage.isNewUser())
        val config = UserConfig(app, storage, Application(app, storage, "test-app"), user, storage.turnOffGeoIP)
        auth = AuthorizationManager(client, storage, config, SessionCounter(storage))
    }

    @After
    fun tearDown() {
        stub.stop()
        System.clearProperty("talvotix.backend.url")
    }

    @Test
    fun tokenIsFetchedOnceReusedAndReissuedOnlyWhenTheStoredOneIsFlagged() {
        val tokens = CopyOnWriteArrayList<String>()
        val fetch = { auth.fetchAuthorizationToken { tokens += it.getOrThrow() } }
        // Both callbacks must arrive before the wait ends, yet calls below shows one getToken
        // only.
        fetch(); fetch() // the second caller waits on the first request
        await { tokens.size == 2 }
        fetch() // answered from storage
        auth.shouldReissueToken("outdated-token")
        fetch()
        // No wait is needed: both of the last two fetches must have called back by the time they
        // returned. Flagging a token other than the stored one changed nothing.
        assertEquals(4, tokens.size)
        assertEquals(1, tokens.toSet().size)
        assertEquals(listOf("getToken"), calls)

        // Flagging the stored token makes the next fetch go through reissueToken instead of
        // returning it.
        auth.shouldReissueToken(tokens[0]) // as after an expired-token error
        fetch()
        await { tokens.size == 5 }
        // Answered from storage again, so calls and tokensIssued stay at two.
        fetch()
        assertNotEquals(tokens[0], tokens[4])
        assertEquals(listOf(tokens[4], tokens[4]), listOf(tokens[5], storage.authToken))
        assertEquals(listOf("getToken", "reissueToken"), calls)
        assertEquals(2, stub.tokensIssued)
    }

    @Test
    fun eventsOfOneTypeAreBatchedToTheGroupSizeAndPostedAsOneStoreCall() {
        val handler = startedHandler()
        handler.handleEvents(events(0 until 9))
        // Nine events make no store call, yet handling them starts the token fetch.
        await { storage.authToken.isNotEmpty() }
        assertEquals(listOf("getToken"), calls)

        // The tenth event fills the batch, so exactly one store of ten objects is sent.
        handler.handleEvents(events(9 until 10))
        await { postLogged("Succeded") }
        // The sent batch left memory, so the next one holds only new events.
        handler.handleEvents(events(10 until 20))
        await { stub.stored(MODEL).size >= 20 }
        // Names come back in index order across both batches, with nothing repeated or lost.
        assertEquals((0 until 20).map { "e$it" }, stub.stored(MODEL).map { it.asJsonObject["event_name"].asString })
        assertEquals(listOf("getToken", "store:10", "store:10"), calls)
    }

    @Test
    fun failedPostKeepsTheEventsForTheNextSync() {
        val handler = startedHandler()
        failStores = true
        handler.handleEvents(events(0 until 10))
        await { postLogged("Failed") }
        assertTrue(stub.stored(MODEL).isEmpty())
        // A fresh AnalyticsEventStorage for the same type reads all ten unsent events back, so
        // they were persisted, not just kept in memory.
        await { AnalyticsEventStorage<CustomSessionEvent>(app, TYPE).loadEvents(CustomSessionEvent::class.java).size == 10 }

        failStores = false
        // Going to background triggers a sync that resends the kept batch, so calls shows the
        // failed store and the retry as two "store:10" entries.
        handler.onBackground()
        await { stub.stored(MODEL).size == 10 }
        assertEquals(listOf("getToken", "store:10", "store:10"), calls)
    }

    @Test
    fun expiredTokenOnStoreReissuesItAndResendsTheBatch() {
        val handler = startedHandler()
        // With a non-empty token already stored, no getToken is made before the first store.
        storage.authToken = "token-the-backend-forgot"
        handler.handleEvents(events(0 until 10))
        await { stub.stored(MODEL).size == 10 }
        // The stub answers the unknown token's reissue as revoked, so a fresh one is requested.
        assertEquals(listOf("store:10", "reissueToken", "getToken", "store:10"), calls)
    }

    private fun startedHandler() = EventHandler(CustomSessionEvent::class.java, app, client, auth, TYPE).apply {
        start()
        // The storage load is the only main-thread task pending; run it before events arrive.
        await(idle = false) { !shadowOf(getMainLooper()).isIdle }
        shadowOf(getMainLooper()).idle()
    }

    private fun events(range: IntRange) = range.map {
        // Each event is named "e" plus its index so stored order can be checked by name.
        CustomSessionEvent(
            eventName = "e$it", sessionId = "s1", subscriptionStatus = null, inAppStatus = null,
            mode = null, maxLevel = null, level = null, sessionNumber = 1
        )
    }

    /**
     * Matches any entry logged on the tag so far in the test, so once an outcome appears this
     * stays true.
     */
    private fun postLogged(outcome: String) =
        ShadowLog.getLogsForTag("[Talvotix]").any { it.msg.startsWith("postEvents() : $outcome") }

    private fun await(idle: Boolean = true, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // The condition is checked before any sleep or idle, so one that already holds returns at
        // once; otherwise it polls every 5 ms for up to 10 s.
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(5)
            if (idle) shadowOf(getMainLooper()).idle()
        }
    }

    companion object {
        private val TYPE = EventType.SESSION_EVENT
        /**
         * The model name the stub files store objects under, read back with stub.stored.
         */
        private val MODEL = TYPE.key
    }
}
