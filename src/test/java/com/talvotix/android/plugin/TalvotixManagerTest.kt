package com.talvotix.android.plugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.talvotix.android.plugin.callbacks.OnSessionChangeCallback
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.android.plugin.model.campaigns.GDFCampaign
import com.talvotix.android.plugin.model.campaigns.GDFInAppCampaign
import com.talvotix.android.plugin.model.campaigns.GDFMixedCampaign
import com.talvotix.android.plugin.model.campaigns.GDFPromoCampaign
import com.talvotix.stubs.backend.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The bridge as the engine drives it. getInstance() hands out one shared manager and the session
 * state is kept per process (each test class runs in a JVM of its own), so a single test inits it
 * and walks every job in turn.
 */
@RunWith(RobolectricTestRunner::class)
class TalvotixManagerTest {
    private lateinit var stub: BackendStub
    private val app get() = RuntimeEnvironment.getApplication()
    private val gson = Gson()

    @Before
    fun setUp() {
        // The stub answers with CONTEXT.
        stub = BackendStub().start(CONTEXT)
        // Points the manager at the stub. It is cleared in tearDown so no other test sees it.
        System.setProperty("talvotix.backend.url", stub.url)
    }

    @After
    fun tearDown() {
        stub.stop()
        System.clearProperty("talvotix.backend.url")
    }

    @Test
    fun engineLoadsTheContextThenDrivesEveryJobThroughTheSharedManager() {
        val manager = TalvotixManager.getInstance()
        manager.init(app, "test-app", "defaultConfig.json")
        var loaded = 0
        val featureReads = mutableListOf<String>()
        // Both callbacks are set before setup, so the first load and feature update are recorded.
        manager.setConfigLoadedCallback(object : OnConfigLoadedCallback {
            override fun onLoaded() { loaded++ }
        })
        manager.setOnFeaturesUpdateCallback(object : OnFeaturesUpdateCallback {
            override fun onUpdate() { featureReads += manager.getAllFeatures() }
        })
        manager.setup()
        // Setup triggers exactly one config load.
        await { loaded == 1 }
        // The default_value of coins_multiplier in CONTEXT.
        assertEquals(3.0, obj(featureReads.last())["coins_multiplier"].asDouble, 0.0)
        assertTrue(manager.contextSyncTime != null)

        // Params cross as a JSON object string and must match the event's params.
        val inApp = manager.provideCampaignFor("shop_open", """{"tier":"gold"}""") as GDFInAppCampaign
        // The provided campaign becomes the current one of its type.
        val inAppJson = gson.toJson(inApp)
        assertEquals(gson.toJson(manager.getCurrentInAppCampaign(GDFCampaignType.InApp.value)), inAppJson)
        obj(inAppJson).let {
            assertEquals("gold_shop", it["name"].asString)
            assertEquals(GDFCampaignType.InApp.value, it["type"].asInt)
            // The creative's "portrait" crosses as screen.portraitUrl.
            assertEquals("https://cdn.example/p.png", it.getAsJsonObject("screen")["portraitUrl"].asString)
        }
        JsonParser.parseString(inApp.products).asJsonArray.single().asJsonObject.let {
            assertEquals("gems_100", it["productId"].asString)
            assertEquals(0, it["type"].asInt) // consumable
            // The product context crosses as a JSON string of its own.
            assertEquals(100.0, obj(it["context"].asString)["gems"].asDouble, 0.0)
        }

        // Malformed params are logged and read as none: the param-gated campaign is not found, and
        // the one provided before stays current.
        assertNull(manager.provideCampaignFor("shop_open", """{"tier":"""))
        // The same rule holds for availability: the gold params pass and the broken ones do not.
        assertFalse(manager.isCampaignAvailable("gold_shop", "shop_open", """{"tier":"""))
        assertTrue(manager.isCampaignAvailable("gold_shop", "shop_open", """{"tier":"gold"}"""))
        assertEquals(inAppJson, gson.toJson(manager.getCurrentInAppCampaign(GDFCampaignType.InApp.value)))

        // Every product kind keeps its type code and its own fields.
        val mixed = manager.provideCampaignFor("menu") as GDFMixedCampaign
        val products = JsonParser.parseString(mixed.products).asJsonArray.map { it.asJsonObject }
        // The types follow the order of nested_campaigns in mixed_offer.
        assertEquals(listOf(3, 6, 8), products.map { it["type"].asInt })
        assertEquals(5, products[0]["count"].asInt)
        assertEquals("https://site.example", products[1]["link"].asString)
        // The placeholder in the raw promo link is replaced by the client id.
        assertEquals("https://promo.example/${manager.clientId}", products[2]["link"].asString)
        assertEquals("com.other.game", products[2]["packageName"].asString)

        // A promo campaign carries its link, which the engine opens through the bridge.
        val promo = manager.provideCampaignFor("pause") as GDFPromoCampaign
        assertEquals(gson.toJson(promo), gson.toJson(manager.getCurrentExternalCampaign(GDFCampaignType.External.value)))
        // destination.value is web_sale's promoted link.
        manager.openCampaignDestination(promo.destination.value)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://promo.example/sale"), intent.data)
        // NEW_TASK is required because the start comes from the application context rather than an
        // activity.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A campaign with no GDF class of its own crosses as type and name only.
        val rate = manager.provideCampaignFor("level_won")!!
        // The exact base class, not one of its subclasses.
        assertEquals(GDFCampaign::class.java, rate.javaClass)
        assertEquals("""{"name":"rate_us","type":3}""", gson.toJson(rate))

        // Limits are keyed by the GDFCampaignType code.
        val limits = manager.limits
        // Taken from interstitial_interval in CONTEXT. The context sets no global interval, and
        // globalDelay reads 0.
        assertEquals(30.0, limits.interstitialDelay, 0.0)
        assertEquals(0.0, limits.globalDelay, 0.0)
        // The limits map crosses as a JSON string, keyed by the type code written as text.
        assertEquals(2, obj(limits.limits).getAsJsonObject(GDFCampaignType.InApp.value.toString())["sessionLimit"].asInt)

        // These steps run in order on one manager and session, and each one relies on the state
        // the earlier steps left.
        campaignUpdatesFollowPurchases(manager)
        contentIsPickedByItsTags(manager)
        activityStartAndStopMakeOneSession(manager)
    }

    // The last impression names the campaign and its event. Buying a non-consumable that a
    // subscribed campaign offers updates it once, even after a subscribed campaign never asked
    // for; after unsubscribing, no purchase is reported.
    private fun campaignUpdatesFollowPurchases(manager: TalvotixManager) {
        val inApp = GDFCampaignType.InApp.value
        // gift is starter's event, so providing it makes starter the current in-app campaign for
        // the impression.
        manager.provideCampaignFor("gift")
        manager.trackImpression(inApp)
        assertEquals(listOf("starter", "gift"),
            manager.getLastImpression(inApp, "starter", "gift")?.let { listOf(it.campaign.name, it.eventName) })
        // A different event name finds no impression.
        assertNull(manager.getLastImpression(inApp, "starter", "shop_open"))

        val updates = mutableListOf<Pair<Int, String>>()
        val callback = object : OnCampaignUpdateCallback {
            override fun onUpdate(campaignType: Int, campaignName: String) { updates += campaignType to campaignName }
        }
        // A campaign subscribed first but never asked for keeps no later one from updating.
        manager.subscribeCampaignUpdates("never_asked", callback)
        manager.subscribeCampaignUpdates("starter", callback)
        // no_ads is one of starter's non-consumables, so starter gets exactly one update.
        manager.trackExternalInApp("no_ads", "1.99", "USD")
        assertEquals(listOf(inApp to "starter"), updates)
        val products = JsonParser.parseString(manager.getCurrentInAppCampaign(inApp)!!.products).asJsonArray
        // The bought non-consumable drops out of starter's products, while vip and gems remain.
        assertEquals(listOf("vip", "gems"), products.map { it.asJsonObject["productId"].asString })

        manager.unsubscribeCampaignUpdates("starter")
        manager.trackExternalInApp("vip", "4.99", "USD")
        assertEquals(1, updates.size)
    }

    // An item must carry every asked tag, and malformed tags read as none. The earliest and latest
    // tags pick among several items; a single item is returned whatever its tags.
    private fun contentIsPickedByItsTags(manager: TalvotixManager) {
        // The links of "news" items keyed "banner" that carry every given tag.
        val links = { tags: String? ->
            JsonParser.parseString(manager.getContentList("news", "banner", tags)).asJsonArray.map { it.asJsonObject["link"].asString }
        }
        // Only b2 carries both sale and vip.
        assertEquals(listOf("b2"), links("""["sale","vip"]"""))
        // The unclosed array reads as no tags, so both banners come back.
        assertEquals(listOf("b1", "b2"), links("""["sale"""))
        assertEquals("b1", manager.getEarliestContent("news", "banner")?.link)
        val latest = manager.getLatestContent("news", "banner")!!
        // Tags cross as a JSON array string in the order given.
        assertEquals(listOf("b2", """["latest","sale","vip"]"""), listOf(latest.link, latest.tags))
        // t1 is the only tip, so it is returned as the latest even though it is tagged earliest.
        assertEquals("t1", manager.getLatestContent("news", "tip")?.link)
        // An unknown content group gives an empty JSON array, not null.
        assertEquals("[]", manager.getContentList("sports", "banner"))
    }

    // The engine's Activity: started, it brings the app to the foreground and opens session 1;
    // stopped, it sends the app to the background, and the session's start and end are stored.
    private fun activityStartAndStopMakeOneSession(manager: TalvotixManager) {
        val foreground = mutableListOf<Boolean>()
        val sessions = mutableListOf<Int>()
        manager.setForegroundStateChangeCallback(object : OnForegroundStateChangeCallback {
            override fun onChange(isForeground: Boolean) { foreground += isForeground }
        })
        manager.setSessionChangeCallback(object : OnSessionChangeCallback {
            override fun onChange(sessionNumber: Int) { sessions += sessionNumber }
        })
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        await { foreground == listOf(true) && sessions == listOf(1) }
        assertEquals(1, manager.sessionNumber)

        // Pause comes before stop, as Android would order them.
        activity.pause().stop()
        // The stored session reaches the stub off the main thread, so the wait covers the callback
        // and the upload.
        await { foreground == listOf(true, false) && stub.stored("StartEndSession").isNotEmpty() }
        val session = stub.stored("StartEndSession").single().asJsonObject
        assertTrue(session["session_id"].asString.isNotEmpty())
        // The open time is positive and no later than the close time.
        assertTrue(session["open_timestamp"].asDouble in 1.0..session["close_timestamp"].asDouble)
    }

    private fun obj(json: String): JsonObject = JsonParser.parseString(json).asJsonObject

    // Network replies arrive on Rx io threads and are delivered on the paused main looper.
    private fun await(condition: () -> Boolean) {
        // Ten seconds before the check fails.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Idling delivers replies posted to the main looper, and the sleep gives the io
            // threads time to run.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private companion object {
        /**
         * Each campaign serves one step: gold_shop the params, mixed_offer the product kinds,
         * web_sale the promo link, rate_us the plain GDFCampaign and starter the purchases.
         * Content serves the tag lookups.
         */
        const val CONTEXT = """{"context_built_at":1735689600.0,
"app_features":{"coins_multiplier":{"options":[],"default_value":3}},
"limits":{"interstitial_interval":30.0,"inapp":{"session":2}},
"campaigns":[
{"name":"gold_shop","campaign_type":"inapp",
 "events":[{"id":"shop_open","params":[{"name":"tier","type":"string","value":"gold","operation":"equal"}]}],
 "info":{"creative":{"type":"image","info":{"portrait":"https://cdn.example/p.png"}}},
 "nested_campaigns":[{"name":"gems","product_id":"gems_100","product_type":"consumable","product_context":{"gems":100}}]},
{"name":"mixed_offer","campaign_type":"mixed","events":[{"id":"menu"}],"info":{"creative":{"type":"no_ui"}},
 "nested_campaigns":[{"name":"n1","product_id":"video_coins","product_type":"rewarded","count":5},
  {"name":"n2","product_id":"site","product_type":"external_link","link":"https://site.example"},
  {"name":"n3","product_id":"other_game","product_type":"cross_promo",
   "promoted_application":{"bundle_id":"com.other.game","raw_promo_link":"https://promo.example/{user_id}"}}]},
{"name":"web_sale","campaign_type":"external","events":[{"id":"pause"}],
 "info":{"creative":{"type":"no_ui"},"promoted_link":"https://promo.example/sale"}},
{"name":"rate_us","campaign_type":"rate_and_review_custom","events":[{"id":"level_won"}],
 "info":{"creative":{"type":"system_alert","info":{"message":"Rate us?"}}}},
{"name":"starter","campaign_type":"inapp","events":[{"id":"gift"}],"info":{"creative":{"type":"no_ui"}},
 "nested_campaigns":[{"name":"s1","product_id":"no_ads","product_type":"non_consumable"},
  {"name":"s2","product_id":"vip","product_type":"non_consumable"},{"name":"s3","product_id":"gems","product_type":"consumable"}]}],
"content":{"news":{"items":[{"key":"banner","link":"b1","tags":["earliest","sale"]},
 {"key":"banner","link":"b2","tags":["latest","sale","vip"]},{"key":"tip","link":"t1","tags":["earliest"]}]}}}"""
    }
}
