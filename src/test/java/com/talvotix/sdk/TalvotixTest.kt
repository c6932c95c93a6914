/*
 * Exercises the SDK end to end under Robolectric against a local BackendStub that serves the
 * CONTEXT JSON defined at the bottom. setUp starts the stub, publishes its URL in the
 * talvotix.backend.url system property and only then builds a Talvotix. tearDown stops the stub
 * and clears the property, so each test starts with a fresh server. Most tests call load(), which
 * waits for one config-loaded event, and then check campaign choice, limits, offers, features or
 * what the stub recorded. A second Talvotix built on the same application shows what a later start
 * takes from stored state, and await() keeps the main looper turning while background work
 * finishes.
 */
package com.talvotix.sdk

import android.content.Intent
import android.os.Looper.getMainLooper
import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.model.AnalyticsConfiguration
import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.model.internal.TempPeriodLimitsModel
import com.talvotix.sdk.purchases.PurchasesStorage
import com.talvotix.stubs.backend.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TalvotixTest {
    private lateinit var stub: BackendStub
    private lateinit var talvotix: Talvotix
    /**
     * Read through a getter, so each use gets the application Robolectric set up for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The stub is started first because its URL only exists once it runs, and CONTEXT is the
        // context it answers with.
        stub = BackendStub().start(CONTEXT)
        // Set before newTalvotix(), so every instance built in this test, later ones included, is
        // aimed at this stub.
        System.setProperty("talvotix.backend.url", stub.url)
        talvotix = newTalvotix()
    }

    @After
    fun tearDown() {
        stub.stop()
        // Cleared so that no test starts with the URL of a stub that has already stopped.
        System.clearProperty("talvotix.backend.url")
    }

    @Test
    fun initialSetupLoadsTheContextWhichAlsoServesTheNextStart() {
        // Subscribed before initialSetup(), so the first completed load is counted.
        val loaded = talvotix.observeConfigLoaded().test()
        assertNotEquals("shop", talvotix.campaign("level_end", LEVEL_3, true)?.name) // only the default context yet
        talvotix.initialSetup()
        await { loaded.valueCount() == 1 }
        // context_built_at is 1700000000.5 seconds in CONTEXT, so the stored build time is
        // 1_700_000_000_500 milliseconds.
        assertEquals(1_700_000_000_500L, talvotix.contextSyncTime!!.contextBuildTimeMillis)
        assertEquals("shop", talvotix.campaign("level_end", LEVEL_3, true)?.name)
        // No subscription status has been set, so the gold option, triggered by a paid
        // subscription, does not apply and the default grey is returned.
        assertEquals("grey", talvotix.features.getString("color"))
        // A later start uses the stored context before it loads again.
        assertEquals("shop", newTalvotix().campaign("level_end", LEVEL_3, true)?.name)
    }

    @Test
    fun campaignFollowsItsEventParamsAndStopsAtItsImpressionLimit() {
        load()
        // Level 1 fails the greater-than-2 param, so nothing is returned even though the event id
        // matches.
        assertNull(talvotix.campaign("level_end", mapOf("level" to 1), false))
        repeat(2) {
            val campaign = talvotix.campaign("level_end", LEVEL_3, false)!!
            assertEquals(listOf("coins"), campaign.nestedCampaigns?.map { it.productId })
            // Each impression counts against the global limit of 2, so after two rounds the same
            // request yields null.
            talvotix.trackImpression(campaign.type)
        }
        assertNull(talvotix.campaign("level_end", LEVEL_3, false))
        assertFalse(talvotix.isCampaignAvailableFor("shop", "level_end", LEVEL_3))
        // Placements are not subject to impression limits.
        assertEquals("shop", talvotix.campaign("shop_button", null, false)?.name)
    }

    @Test
    fun featureOptionFollowsTheSubscriptionStatus() {
        load()
        val changes = talvotix.observeSubscriptionStatusChanged().test()
        val updates = talvotix.features.observeUpdate().skip(1).test() // the last update is replayed
        talvotix.subscriptionStatus = SubscriptionState.ACTIVE_PAID
        assertEquals("gold", talvotix.features.getString("color"))
        talvotix.subscriptionStatus = SubscriptionState.EXPIRED_PAID
        assertEquals("grey", talvotix.features.getString("color"))
        // Two status assignments give two change events and two feature updates; the skip(1) above
        // keeps the replayed update out of the count.
        assertEquals(listOf(2, 2), listOf(changes.valueCount(), updates.valueCount()))
    }

    @Test
    fun ltoOfferIsActivatedByItsTriggerAndEndsWhenCompleted() {
        load()
        val completed = talvotix.observeCompleteOfferEvents().test()
        assertNull(talvotix.campaign("offer_spot", null, false)) // not active yet
        assertNull(talvotix.campaign("won", null, true)) // a silent look activates nothing
        // A real request for the trigger event activates the offer and also returns it.
        assertEquals("offer", talvotix.campaign("won", null, false)?.name)
        val offer = talvotix.limitedOffers.single()
        assertEquals(listOf("offer", "main"), listOf(offer.campaignName, offer.spot))
        // The duration of 60 in CONTEXT becomes a window of 60 minutes, 3,600,000 milliseconds
        // from start to end.
        assertEquals(60 * 60_000L, offer.endTimeMillis - offer.startTimeMillis)
        assertEquals("offer", talvotix.campaign("offer_spot", null, false)?.name)
        // The active offer is kept for the next start.
        val restarted = newTalvotix()
        assertEquals(listOf(offer.endTimeMillis), restarted.limitedOffers.map { it.endTimeMillis })
        assertEquals("offer", restarted.campaign("offer_spot", null, false)?.name)

        // Completing the offer emits one completion event and removes the offer from
        // limitedOffers.
        talvotix.completeOffer("offer")
        assertEquals(listOf("offer"), completed.values().map { it.campaignName })
        assertTrue(talvotix.limitedOffers.isEmpty())
        // Its activation limit of one keeps it from starting again.
        assertNull(talvotix.campaign("won", null, false))
    }

    @Test
    fun trackedEventsReachTheServerStore() {
        load()
        // Applied before any event is tracked, so the events below go out under this analytics
        // configuration.
        talvotix.tweakAnalyticsConfig(AnalyticsConfiguration(1, null))
        talvotix.setGameLevel(3)
        talvotix.trackCustomEvent("level_end", LEVEL_3)
        val campaign = talvotix.campaign("level_end", LEVEL_3, false)!!
        talvotix.trackImpression(campaign.type)
        talvotix.trackClick(campaign.type)
        // Events reach the stub asynchronously, so the test waits until each of the three stores
        // holds something.
        await { listOf("SessionEvent", "Impression", "Click").all { stub.stored(it).isNotEmpty() } }
        val session = stub.stored("SessionEvent").single().asJsonObject
        // The level set by setGameLevel(3) travels with the session event as the string "3".
        assertEquals(listOf("level_end", "3"), listOf(session["event_name"].asString, session["level"].asString))
        val impression = stub.stored("Impression").single().asJsonObject
        assertEquals(listOf("shop", "level_end", "event"),
            listOf("campaign_name", "event_name", "event_type").map { impression[it].asString })
    }

    @Test
    fun eventPositionsCountOnlyRealRequests() {
        load()
        // "tip" shows on the 2nd, 4th, ... "tap"; a silent look does not count as one.
        assertNull(talvotix.campaign("tap", null, false))
        assertEquals("tip", talvotix.campaign("tap", null, true)?.name)
        // After the silent look, the real requests are the 2nd, 3rd and 4th, giving tip, nothing,
        // tip.
        assertEquals(listOf("tip", null, "tip"), (1..3).map { talvotix.campaign("tap", null, false)?.name })
    }

    @Test
    fun userFiltersAndPurchasesHideCampaignsAndTheirProducts() {
        load()
        val products = { talvotix.campaign("gift", null, false)?.nestedCampaigns?.map { it.productId } }
        assertNull(products()) // its referrer is required
        talvotix.referrerId = "r1"
        assertEquals(listOf("no_ads", "gems"), products())
        // Recorded as an external purchase, no_ads counts as processed at once, without waiting
        // for the server.
        talvotix.trackExternalInApp("no_ads", "1.99", "USD", null, null)
        assertTrue(talvotix.hasProcessedPurchase("no_ads"))
        assertEquals(listOf("gems"), products()) // a non-consumable is not offered again
        talvotix.subscriptionStatus = SubscriptionState.ACTIVE_TRIAL
        // ACTIVE_TRIAL no longer matches the free_users filter, so the whole campaign disappears,
        // not just a product.
        assertNull(products()) // free users only
    }

    @Test
    fun contextAndTemporaryLimitsCapTheCampaignType() {
        load()
        val sub = talvotix.campaign("menu", null, false)!!
        talvotix.trackImpression(sub.type)
        assertNull(talvotix.campaign("menu", null, false)) // one subscription impression in all

        // Buying "vip" starts the temporary group: one in-app impression per period.
        talvotix.trackExternalInApp("vip", "4.99", "USD", null, null)
        // The group shows up in the INAPP limits as TempPeriodLimitsModel(7, 1), that is, its id
        // and its count.
        assertEquals(listOf(TempPeriodLimitsModel(7, 1)), talvotix.limits.limits.getValue(CampaignType.INAPP).tempLimits)
        talvotix.trackImpression(talvotix.campaign("level_end", LEVEL_3, false)!!.type)
        // "shop" alone allows two impressions, so this null after one impression comes from the
        // temporary group.
        assertNull(talvotix.campaign("level_end", LEVEL_3, false))
    }

    @Test
    fun storePurchasesAreVerifiedUntilTheBackendAnswersPaid() {
        load()
        // Reads every verify_purchase call the stub has received so far.
        val verified = { stub.calls("verify_purchase") }
        // Reads the records back through a fresh PurchasesStorage, which is what a later start
        // would find.
        val kept = { PurchasesStorage(app).loadRecords().map { it.productId } }
        talvotix.trackInApp("gems", "0.99", "USD", null, null) // without the store's ids nothing is verified
        talvotix.trackSubscriptionActivation(false, "month", "4.99", "USD", "t1", "p1")
        // Only the subscription carries a transaction id and a purchase token, so only it produces
        // a verify_purchase call.
        await { verified().isNotEmpty() }
        assertEquals(listOf("month", "true", "t1", "p1"),
            listOf("object_id", "is_subscription", "transaction_id", "purchase_token").map { verified().single()[it].asString })

        // Unpaid, the record is kept and the next start sends it again; paid, it is dropped.
        val answered = { ShadowLog.getLogsForTag("[Talvotix]").count { it.msg.startsWith("uploadRecord() : Success") } }
        // answered counts the success log lines under the [Talvotix] tag, one for each upload that
        // got a reply.
        await { kept() == listOf("month") && answered() == 1 }
        // The new instance finds the kept record and sends it again, which makes two verify calls
        // while the record stays.
        newTalvotix()
        await { answered() == 2 }
        assertEquals(listOf(2, 1), listOf(verified().size, kept().size))
        // From here on the stub answers that purchases are paid.
        stub.purchasesPaid = true
        newTalvotix()
        // With a paid answer, the third verification drops the record and leaves the storage
        // empty.
        await { verified().size == 3 && kept().isEmpty() }

        talvotix.trackRewardGranted("coins")
        // Granting a reward does not mark its product as processed, unlike the two purchases
        // above.
        assertEquals(listOf(true, true, false), listOf("gems", "month", "coins").map { talvotix.hasProcessedPurchase(it) })
    }

    @Test
    fun updateLoadsAgainWhileResetsDropTheTokenOrTheLoadedContext() {
        val loaded = talvotix.observeConfigLoaded().test()
        val loads = { loaded.valueCount() }
        talvotix.initialSetup()
        await { loads() == 1 }
        talvotix.update()
        await { loads() == 2 }
        // update() fetched the context again but kept the token, so two loads used one token.
        assertEquals(listOf(2, 1), listOf(stub.calls("getContext").size, stub.tokensIssued))
        // resetAndForceUpdate() also drops the token, so the third load needs a second one.
        talvotix.resetAndForceUpdate()
        await { loads() == 3 }
        assertEquals(listOf(3, 2), listOf(stub.calls("getContext").size, stub.tokensIssued))

        // The manifest's receiver drops the token when the locale changes.
        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        // Idling the main looper delivers the broadcast before update() runs.
        shadowOf(getMainLooper()).idle()
        talvotix.update()
        await { loads() == 4 }
        // The dropped token forces a third token on the next load.
        assertEquals(3, stub.tokensIssued)

        // Reset forgets the loaded campaigns: the default context serves until the next update.
        talvotix.resetState()
        // Even a silent look finds nothing, because the default context has no campaign for this
        // event.
        assertNull(talvotix.campaign("level_end", LEVEL_3, true))
        talvotix.update()
        await { loads() == 5 }
        assertEquals("shop", talvotix.campaign("level_end", LEVEL_3, true)?.name)

        // A token the server no longer knows is reissued; refused after a reset made meanwhile, it
        // still gives way to a new token and the load ends.
        val tokens = stub.tokensIssued
        // Writing straight into GeneralStorage makes the next request carry a token the stub does
        // not know.
        GeneralStorage(app).authToken = "unknown"
        // hold() keeps the reissue request pending, so the reset lands while that request is still
        // open.
        stub.hold("reissueToken")
        talvotix.update()
        await { stub.calls("reissueToken").isNotEmpty() }
        talvotix.resetAndForceUpdate()
        stub.release("reissueToken")
        await { loads() == 6 }
        // Across the reissue and the reset, only one new token is issued in all.
        assertEquals(tokens + 1, stub.tokensIssued)
    }

    /**
     * Each call builds another SDK on the same application, with the same app id, default config
     * asset and user id.
     */
    private fun newTalvotix() = Talvotix(app, TalvotixConfig("test-app", "defaultConfig.json", "user-1"))

    /**
     * Subscribes before initialSetup(), so the single load it waits for cannot be missed.
     */
    private fun load() {
        val loaded = talvotix.observeConfigLoaded().test()
        talvotix.initialSetup()
        await { loaded.valueCount() == 1 }
    }

    /**
     * Polls every 5 ms for up to 10 seconds and idles the main looper after each sleep so posted
     * callbacks run; past the deadline the assertion fails with "timed out".
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(5)
            shadowOf(getMainLooper()).idle()
        }
    }

    companion object {
        /**
         * Level 3 passes the greater-than-2 param of "shop".
         */
        private val LEVEL_3 = mapOf<String, Any>("level" to 3)
        /**
         * Raw JSON member text that gives a campaign an info block with a no_ui creative; it is
         * spliced unquoted into CONTEXT.
         */
        private const val NO_UI = """"info":{"creative":{"type":"no_ui"}}"""
        /**
         * shop covers impression limits, offer the LTO flow, tip event positions, vip_offer user
         * and purchase filters, and sub the context limits; the limits block adds temp group 7.
         */
        private val CONTEXT = """{"context_built_at":1700000000.5,
            "app_features":{"color":{"options":[{"value":"gold","trigger":{"subscription_status":"paid"}}],"default_value":"grey"}},
            "campaigns":[
            {"name":"shop","campaign_type":"inapp","placements":["shop_button"],"impression_limit":{"global":2},$NO_UI,
             "events":[{"id":"level_end","params":[{"name":"level","type":"number","operation":"greater","value":2}]}],
             "nested_campaigns":[{"name":"coins_pack","product_id":"coins"}]},
            {"name":"offer","campaign_type":"limited_time_offer","placements":["offer_spot"],"duration":60,"activation_limit":1,
             "triggers":[{"id":"won","is_showing":true}],"spots":[{"name":"main"}],$NO_UI,
             "nested_campaigns":[{"name":"gems_pack","product_id":"gems"}]},
            {"name":"tip","campaign_type":"notification","events":[{"id":"tap","global":{"start_position":2,"period":2}}],$NO_UI},
            {"name":"vip_offer","campaign_type":"inapp","events":[{"id":"gift"}],"subscription_status":"free_users",
             "include_referrer_ids":[{"referrer_id":"r1"}],$NO_UI,"nested_campaigns":[
             {"name":"no_ads_pack","product_id":"no_ads","product_type":"non_consumable"},{"name":"gems_pack","product_id":"gems"}]},
            {"name":"sub","campaign_type":"subscription","events":[{"id":"menu"}],$NO_UI,
             "nested_campaigns":[{"name":"month","product_id":"month"}]}],
            "limits":{"subscription":{"global":1},"temp_limits":[{"id":7,"products":["vip"],"period":60,"inapp":{"count":1}}]}}"""
    }
}
