/*
 * Checks that a server context JSON is parsed into the right campaign classes with all their
 * settings. contextJson is built from the c, p and nested string builders and the shared fragments
 * img, bundle, app, link, lto and filters. It holds one campaign for each campaign_type, plus one
 * with an unknown type and one with an empty info. parse() runs it through JsonFacade into
 * CampaignsContext and then parsedCampaigns("u1"), keyed by name, and the tests read that map for
 * class and creative mapping, filter fields, copies with fewer products and a round trip through
 * LtoCampaignsStorage; EventParam matching is checked on its own.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.core.lto.LtoCampaignsStorage
import com.talvotix.sdk.model.internal.BannerPosition
import com.talvotix.sdk.model.internal.BundleCreative
import com.talvotix.sdk.model.internal.CardCreative
import com.talvotix.sdk.model.internal.CreativeResource
import com.talvotix.sdk.model.internal.CreativeResourceType
import com.talvotix.sdk.model.internal.CustomCreative
import com.talvotix.sdk.model.internal.EventParam
import com.talvotix.sdk.model.internal.ImageCreative
import com.talvotix.sdk.model.internal.NoUiCreative
import com.talvotix.sdk.model.internal.NotificationAlertCreative
import com.talvotix.sdk.model.internal.PlayableCreative
import com.talvotix.sdk.model.internal.PopupSplash
import com.talvotix.sdk.model.internal.PurchaseLimits
import com.talvotix.sdk.model.internal.ReferrerLimits
import com.talvotix.sdk.model.internal.SystemAlertCreative
import com.talvotix.sdk.model.internal.match
import com.talvotix.sdk.utils.JsonFacade
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CampaignParsingTest {

    /**
     * Builds one campaign object; body is raw member text and must bring its own quotes and
     * commas.
     */
    private fun c(name: String, type: String, body: String) = """{"name":"$name","campaign_type":"$type",$body}"""
    /**
     * Every product shares product_context {"coins":5} and the same card creative, so each
     * expected product below uses ctx and card; extra goes before the closing brace and must start
     * with a comma.
     */
    private fun p(id: String, type: String, extra: String = "") =
        """{"name":"n_$id","product_id":"$id","product_type":"$type","product_context":{"coins":5},"creative":{"type":"card","info":{"title":"T","lottie":"a.json","image":"a.png"}}$extra}"""
    /**
     * Joins the product objects into a "nested_campaigns" member, ready to splice into a campaign
     * body.
     */
    private fun nested(vararg products: String) = """"nested_campaigns":[${products.joinToString(",")}]"""

    /**
     * Image creative with a background block beside info, used by "subs", "mixed" and "future".
     */
    private val img = """"creative":{"type":"image","info":{"portrait":"p.png","landscape":"l.png","show_button_timeout":3,"customs":{"k":"v"}},"background":{"color":"#000000","opacity":60}}"""
    private val bundle = """"creative":{"type":"bundle","info":{"page_url":"https://b.example/index.html"}}"""
    private val app = """"promoted_application":{"bundle_id":"com.other.game","raw_promo_link":"https://t.example/c?u={user_id}"}"""
    private val link = """"promoted_link":"https://site.example""""
    /**
     * Shared by every LTO campaign; delay 5 and duration 90 are minutes and come back as 300_000
     * and 5_400_000 ms.
     */
    private val lto = """"tag":{"name":"sale","is_timer_hidden":true},"badge":{"type":"badge","info":{"tag":"b","title":"-50%","lottie":"b.json"}},""" +
        """"triggers":[{"id":"level_up","is_showing":true,"activation_daily_limit":2}],"spots":[{"name":"shop","image":"s.png"}],"is_cached":true,""" +
        """"delay":5,"duration":90,"activation_limit_per_day":1,"activation_limit":3,"impression_limit_per_activation":2,""" +
        """"is_stopped_by_purchase":true,"is_over_after_watching":true,"is_over_after_watching_rv":4"""
    /**
     * Sets every filter and limit field at once; only "rv" uses it, and
     * campaignInfoCarriesEveryFilterAndLimitOfItsModel checks it field by field.
     */
    private val filters = """"events":[{"id":"level_end","params":[{"name":"level","type":"number","operation":"greater","value":3}]}],""" +
        """"placements":["menu"],"app_version":{"from":"1.2","to":"2.0"},"start_at":1700000000,"end_at":1800000000,"timezone":"utc",""" +
        """"activation_period":{"start_weekday":"fri","start_time":"10:00:00","end_weekday":"mon","end_time":"22:00:00"},""" +
        """"subscription_status":"free_users","inapp_status":"paying_users","social_authorization_status":"authorized","paying_status":"paying",""" +
        """"click_limit":4,"impression_limit":{"global":10,"session":2,"daily":3,"period_limit":1,"period":30},""" +
        """"exclude_if_any_purchased":[{"product_id":"a"}],"exclude_if_all_purchased":[{"product_id":"b"}],""" +
        """"include_if_any_purchased":[{"product_id":"c"}],"include_if_all_purchased":[{"product_id":"d"}],""" +
        """"include_referrer_ids":[{"referrer_id":"r1"}],"exclude_referrer_ids":[{"referrer_id":"r2"}],""" +
        """"daily_rv_limit":1,"session_rv_limit":2,"global_rv_limit":3,"daily_bonus_limit":4,"session_bonus_limit":5,"global_bonus_limit":6"""

    /**
     * Names must be unique because parse() keys by name; "future" has a type the parser does not
     * know and "broken" has an empty info.
     */
    private val contextJson = """{"context_built_at":1735689600.0,"campaigns":[""" + listOf(
        c("rate", "rate_and_review_custom", """"info":{"creative":{"type":"system_alert","info":{"title":"Like it?","message":"Rate us","close_btn":"Later","action_btn":"Rate"}}}"""),
        c("notify", "notification", """"info":{"creative":{"type":"notification_alert","info":{"message":"Hi","close_btn":"OK"}}}"""),
        c("subs", "subscription", """"info":{$img},${nested(p("s1", "subscription"), p("c0", "consumable"))}"""),
        c("inter", "interstitial", """"info":{"splashscreen":{"type":"popup","context":{"time":2.0,"timeout":5.0,"max_time":3.0,"is_forced":true}}}"""),
        c("banner", "banner", """"info":{"banner_position":"bottom"}"""),
        c("rv", "rewarded_video", """$filters,"info":{"creative":{"type":"playable","info":{"page_url":"https://p.example"}}},${nested(p("r1", "rewarded", ""","count":3"""))}"""),
        c("promo", "cross_promo", """"info":{"creative":{"type":"screen","info":{"id":"s1"}},$app}"""),
        c("shop", "inapp", """"info":{$bundle},${nested(p("c1", "consumable"), p("n1", "non_consumable"))}"""),
        c("ext", "external", """"info":{"creative":{"type":"hardcoded","info":{"id":"h1","attributes":{"a":"b"}}},$link}"""),
        c("bonus", "bonus_inapp", """"info":{"creative":{"type":"no_ui","info":{"customs":{"gift":"gem"}}}},${nested(p("b1", "bonus"))}"""),
        c("mixed", "mixed", """"info":{$img},${nested(p("i1", "info"), p("e1", "external_link", ""","link":"https://e.example""""),
            p("d1", "deep_link", ""","link":"game://d""""), p("x1", "cross_promo", ",$app"))}"""),
        c("lto_shop", "limited_time_offer", """$lto,"info":{$bundle},${nested(p("c2", "consumable"))}"""),
        c("lto_subs", "subscription_limited_time_offer", """$lto,"info":{$bundle},${nested(p("s2", "subscription"))}"""),
        c("lto_ext", "external_limited_time_offer", """$lto,"info":{$bundle,$link}"""),
        c("lto_mixed", "mixed_limited_time_offer", """$lto,"info":{$bundle},${nested(p("x2", "cross_promo", ",$app"))}"""),
        c("lto_promo", "cross_promo_limited_time_offer", """$lto,"info":{$bundle,$app}"""),
        c("lto_rv", "rewarded_video_limited_time_offer", """$lto,"info":{$bundle},${nested(p("r2", "rewarded", ""","count":7"""))}"""),
        c("lto_bonus", "bonus_limited_time_offer", """$lto,"info":{$bundle},${nested(p("b2", "bonus"))}"""),
        c("future", "hologram_offer", """"info":{$img}"""),
        c("broken", "rate_and_review_custom", """"info":{}""")
    ).joinToString(",") + "]}"

    /**
     * Both !! make the test fail at once if parsing yields null; associateBy keeps only the last
     * campaign of any repeated name.
     */
    private fun parse() = JsonFacade.fromJson(contextJson, CampaignsContext::class.java)!!.parsedCampaigns("u1")!!.associateBy { it.name }
    /**
     * The expected form of the card in p(): lottie and image are both given, and the resource is
     * the lottie file.
     */
    private val card = CardCreative("T", "", CreativeResource(CreativeResourceType.LOTTIE, "a.json"), "", "", emptyMap())
    /**
     * The JSON number 5 is expected back as a Long, not an Int.
     */
    private val ctx = mapOf("coins" to 5L)
    /**
     * A plain cast, so calling it on a campaign without products throws ClassCastException.
     */
    private val productsOf = { c: Campaign -> (c as ICampaignWithProducts).products }

    @Test
    fun contextParsesEachCampaignTypeIntoItsClass() {
        val campaigns = parse()
        assertEquals(
            mapOf(
                "rate" to RateReviewCampaign::class, "notify" to NotificationCampaign::class, "subs" to SubscriptionCampaign::class,
                "inter" to InterstitialCampaign::class, "banner" to BannerCampaign::class, "rv" to RewardedVideoCampaign::class,
                "promo" to PromoCampaign::class, "shop" to InAppCampaign::class, "ext" to PromoCampaign::class, "bonus" to BonusCampaign::class,
                "mixed" to MixedCampaign::class, "lto_shop" to LtoInAppCampaign::class, "lto_subs" to LtoSubscriptionCampaign::class,
                "lto_ext" to LtoPromoCampaign::class, "lto_mixed" to LtoMixedCampaign::class, "lto_promo" to LtoPromoCampaign::class,
                "lto_rv" to LtoRewardedVideoCampaign::class, "lto_bonus" to LtoBonusCampaign::class,
                "future" to UnsupportedCampaign::class, "broken" to UnsupportedCampaign::class
            ),
            campaigns.mapValues { it.value::class }
        )
        // The unknown type maps to UNSUPPORTED; "broken" also becomes UnsupportedCampaign above,
        // though its type is the same as "rate" and only its empty info differs.
        assertEquals(CampaignType.UNSUPPORTED, campaigns.getValue("future").type)
        // external_limited_time_offer shares the LtoPromoCampaign class with
        // cross_promo_limited_time_offer, so only the type tells them apart.
        assertEquals(CampaignType.LTO_EXTERNAL, campaigns.getValue("lto_ext").type)

        // Creatives, splash and banner position
        val creatives = campaigns.values.filterIsInstance<ICampaignWithCreative>().associate { (it as Campaign).name to it.creative }
        assertEquals(SystemAlertCreative("Like it?", "Rate us", "Later", "Rate", emptyMap()), creatives["rate"])
        // The notification alert has no title in the JSON, and the title parses as null.
        assertEquals(NotificationAlertCreative(null, "Hi", "OK", emptyMap()), creatives["notify"])
        val image = creatives["subs"] as ImageCreative
        // The colour and opacity come from the background block, which sits outside info.
        assertEquals(listOf("p.png", "l.png", 3, mapOf("k" to "v"), "#000000", 60),
            listOf(image.portrait, image.landscape, image.showButtonTimeout, image.attributes, image.background?.color, image.background?.opacity))
        assertEquals("https://p.example", (creatives["rv"] as PlayableCreative).url)
        assertEquals(CustomCreative("s1", emptyMap()), creatives["promo"])
        assertEquals(CustomCreative("h1", mapOf("a" to "b")), creatives["ext"])
        assertEquals("https://b.example/index.html", (creatives["shop"] as BundleCreative).url)
        assertEquals(NoUiCreative(mapOf("gift" to "gem")), creatives["bonus"])
        // The arguments follow the JSON's time 2, timeout 5, max_time 3 and is_forced true.
        assertEquals(PopupSplash(2.0, 5.0, 3.0, true, emptyMap()), (campaigns["inter"] as InterstitialCampaign).splash)
        assertEquals(BannerPosition.BOTTOM, (campaigns["banner"] as BannerCampaign).position)

        // Destinations: the user id goes into the promoted application's link
        val promoApp = PromoApp("com.other.game", "https://t.example/c?u=u1")
        assertEquals(promoApp, (campaigns["promo"] as PromoCampaign).destination)
        assertEquals(promoApp, (campaigns["lto_promo"] as PromoCampaign).destination)
        assertEquals(PromoLink("https://site.example"), (campaigns["ext"] as PromoCampaign).destination)
        assertEquals(PromoLink("https://site.example"), (campaigns["lto_ext"] as PromoCampaign).destination)

        // Products come from the nested campaigns, each campaign keeping its own kind
        assertEquals(listOf(CampaignSubscriptionProduct("s1", ctx, card)), productsOf(campaigns.getValue("subs")))
        assertEquals(listOf(CampaignRewardedProduct("r1", ctx, card, 3)), productsOf(campaigns.getValue("rv")))
        // The product_type of each nested entry becomes the ProductType of the in-app product.
        assertEquals(listOf(CampaignInAppProduct("c1", ctx, card, ProductType.CONSUMABLE), CampaignInAppProduct("n1", ctx, card, ProductType.NON_CONSUMABLE)),
            productsOf(campaigns.getValue("shop")))
        assertEquals(listOf(CampaignBonusProduct("b1", ctx, card)), productsOf(campaigns.getValue("bonus")))
        // A mixed campaign turns each kind of nested entry into its own product class, carrying
        // over the links and, for cross promo, the bundle id and the filled link.
        assertEquals(
            listOf(CampaignInfoProduct("i1", ctx, card), CampaignExternalLinkProduct("e1", ctx, card, "https://e.example"),
                CampaignDeepLinkProduct("d1", ctx, card, "game://d"), CampaignCrossPromoProduct("x1", ctx, card, "com.other.game", "https://t.example/c?u=u1")),
            productsOf(campaigns.getValue("mixed"))
        )
        // lto_ext and lto_promo have no nested campaigns, which leaves these five LTO campaigns
        // with one product each.
        assertEquals(mapOf("lto_shop" to "c2", "lto_subs" to "s2", "lto_mixed" to "x2", "lto_rv" to "r2", "lto_bonus" to "b2"),
            campaigns.filterValues { it is ILtoCampaign && it is ICampaignWithProducts }.mapValues { productsOf(it.value).single().productId })
        assertEquals(7, (productsOf(campaigns.getValue("lto_rv")).single() as CampaignRewardedProduct).count)

        // LTO settings, with delay and duration turned from minutes into milliseconds
        val ltos = campaigns.values.filterIsInstance<ILtoCampaign>()
        // lto_shop, lto_subs, lto_ext, lto_mixed, lto_promo, lto_rv and lto_bonus.
        assertEquals(7, ltos.size)
        ltos.forEach {
            val lc = it.ltoContext
            // The assertion message names the failing campaign; every LTO must carry all the
            // values of the lto fragment.
            assertEquals(it.info.name, listOf("sale", true, "-50%", "level_up", true, 2, "shop", "s.png", true, 300_000L, 5_400_000L, 1, 3, 2, true, true, 4),
                listOf(lc.tag?.name, lc.tag?.isTimerHidden, lc.badge?.title, lc.triggers.single().id, lc.triggers.single().showOnStart,
                    lc.triggers.single().activationDailyLimit, lc.spots.single().name, lc.spots.single().image, lc.isCached, lc.delay, lc.duration,
                    lc.dailyActivationLimit, lc.activationLimit, lc.impressionLimitPerActivation, lc.stopOfferOnPurchase,
                    lc.shouldStopRewardOfferAfterWatch, lc.stopRewardOfferAfterWatchLimit))
        }
    }

    @Test
    fun campaignInfoCarriesEveryFilterAndLimitOfItsModel() {
        // Only "rv" carries the filters fragment.
        val info = parse().getValue("rv").info
        val event = info.events.single()
        // start_at and end_at stay in seconds as Long, and "utc" maps to Timezone.UTC.
        assertEquals(listOf("level_end", "level", "menu", "1.2", "2.0", 1700000000L, 1800000000L, Timezone.UTC),
            listOf(event.id, event.params?.single()?.name, info.placements.single(), info.appVersionLimit?.versionFrom,
                info.appVersionLimit?.versionTo, info.startsAt, info.endsAt, info.timezone))
        // The weekday codes fri and mon become full day names, while the times stay as text.
        assertEquals(listOf("FRIDAY", "10:00:00", "MONDAY", "22:00:00"),
            info.activationPeriod!!.run { listOf(startDay.name, startTime, endDay.name, endTime) })
        // paying_status "paying" maps to PAYING_USERS.
        assertEquals(
            listOf(CampaignSubscriptionStatus.FREE_USERS, CampaignInAppStatus.PAYING_USERS, CampaignAuthorizationStatus.AUTHORIZED, CampaignPayingStatus.PAYING_USERS, 4),
            listOf(info.subscriptionStatus, info.inAppStatus, info.authorizationStatus, info.payingStatus, info.clickLimit)
        )
        assertEquals(listOf(10, 2, 3, 1, 30),
            info.impressionLimit.run { listOf(globalLimit, sessionLimit, dailyLimit, periodLimit, periodInMinutes) })
        // Arguments go exclude-all, exclude-any, include-all, include-any, which gives b, a, d, c
        // from the JSON.
        assertEquals(PurchaseLimits(setOf("b"), setOf("a"), setOf("d"), setOf("c")), info.purchaseLimits)
        assertEquals(ReferrerLimits(setOf("r1"), setOf("r2")), info.referrerLimits)
        // CounterLimits takes global, session and daily, so the rv limits read 3, 2, 1 from
        // global_rv_limit, session_rv_limit and daily_rv_limit.
        assertEquals(CounterLimits(3, 2, 1), info.rewardGrantLimits)
        // The bonus limits use the same order: global 6, session 5, daily 4.
        assertEquals(CounterLimits(6, 5, 4), info.bonusGrantLimits)
    }

    @Test
    fun copyCampaignKeepsTheClassAndTakesProductsFromTheNewNestedList() {
        // Only campaigns that have nested campaigns are copied.
        parse().values.filter { it.nestedCampaigns != null }.forEach { campaign ->
            val kept = campaign.copyCampaign()
            // The copy keeps only the last nested entry; for "subs" that is the consumable c0, so
            // the narrowed copy has no products at all.
            val narrowed = campaign.copyCampaign(mutableListOf(campaign.nestedCampaigns!!.last()))
            for (copy in listOf(kept, narrowed)) {
                assertEquals(campaign.name, campaign::class, copy::class)
                assertEquals(campaign.name, (campaign as? ILtoCampaign)?.ltoContext, (copy as? ILtoCampaign)?.ltoContext)
            }
            // With no argument, the copy has the same products as the original.
            assertEquals(campaign.name, productsOf(campaign), productsOf(kept))
            // The narrowed copy holds exactly those original products whose id matches the entry
            // it kept.
            assertEquals(campaign.name, productsOf(campaign).filter { it.productId == campaign.nestedCampaigns!!.last().productId }, productsOf(narrowed))
        }
    }

    @Test
    fun activeLtoOffersSurviveARestartWithTheirCampaigns() {
        val ltos = parse().values.filterIsInstance<ILtoCampaign>()
        // Every offer gets the same spot, image and trigger and a start of 1_000 ms; only the
        // campaign differs.
        val offers = ltos.map { LtoInfo((it as Campaign).name, "shop", "s.png", 1_000L, it, null, true, "level_up") }
        LtoCampaignsStorage(RuntimeEnvironment.getApplication()).saveOffers(offers)

        // A new storage instance reads back what the first one saved, so the offers were persisted
        // and not just held in that object.
        val loaded = LtoCampaignsStorage(RuntimeEnvironment.getApplication()).loadActiveOffers()
        // The offers come back in the order they were saved, with the same names.
        assertEquals(offers.map { it.campaignName }, loaded.map { it.campaignName })
        loaded.zip(offers).forEach { (after, before) ->
            val campaign = after.campaign as Campaign
            val original = before.campaign as Campaign
            // endTimeMillis is the 1_000 given plus the 5_400_000 ms duration, 5_401_000.
            assertEquals(before.campaignName, listOf(original::class, original.type, 1_000L + 5_400_000L),
                listOf(campaign::class, campaign.type, after.endTimeMillis))
            assertEquals(before.campaignName, (original as ICampaignWithCreative).creative, (campaign as ICampaignWithCreative).creative)
            assertEquals(before.campaignName, (original as? PromoCampaign)?.destination, (campaign as? PromoCampaign)?.destination)
            assertEquals(before.campaignName, (original as? ICampaignWithProducts)?.products, (campaign as? ICampaignWithProducts)?.products)
        }
    }

    @Test
    fun eventParamMatchesByItsTypeAndOperation() {
        // Builds a param named "v" from JSON; the value text is spliced raw, so it can be a single
        // value or a from/to pair.
        fun param(type: String, operation: String, value: String) =
            JsonFacade.fromJson("""{"name":"v","type":"$type","operation":"$operation",$value}""", EventParam::class.java)!!
        // Matches each input on its own, against a map that holds it under "v".
        fun EventParam.on(vararg inputs: Any) = inputs.map { match(mapOf("v" to it)) }

        assertEquals(listOf(true, false, true, true), param("string", "equal", """"value":"gold"""").on("gold", "silver") +
            param("string", "not_equal", """"value":"gold"""").on("silver") + param("bool", "equal", """"value":true""").on(true))
        // Numbers compare by value whatever form they come in: Int, Long, Double or numeric text
        assertEquals(listOf(true, true, true, false), param("number", "equal", """"value":5""").on(5, 5.0, "5", 6))
        // The non-numeric text "x" gives false and does not throw.
        assertEquals(listOf(true, false, false), param("number", "greater", """"value":3""").on(4L, 3, "x"))
        assertEquals(listOf(true, false), param("number", "less", """"value":3""").on(2.5, 3))
        // range includes both ends: 1 and 10 match, 11 does not.
        assertEquals(listOf(true, false, true, true, false), param("number", "not_equal", """"value":3""").on(4, 3) +
            param("number", "range", """"from":1,"to":10""").on(1, 10, 11))
        // With only from given, the range has no upper bound: 1000 matches, while 0 is below 1.
        assertEquals(listOf(true, false), param("number", "range", """"from":1""").on(1000, 0))
        // An operation the parser does not know never matches.
        assertEquals(listOf(false), param("number", "between", """"value":3""").on(3))
        // A map that lacks the param's name does not match.
        assertEquals(false, param("string", "equal", """"value":"gold"""").match(mapOf("other" to "gold")))
    }
}
