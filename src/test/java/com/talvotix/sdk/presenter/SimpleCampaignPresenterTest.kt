/*
 * Exercises SimpleCampaignPresenter with campaigns parsed from JSON through CampaignsContext,
 * checking the dialog it shows, the callback order and whether a campaign is still marked as
 * presented. Image creatives are served as small PNGs by a MockWebServer; Glide fetches and
 * decodes them off the main thread, so tests poll while draining the main looper until the dialog
 * appears. The callback adds one string per event to a single list, which each test compares as a
 * whole. The cases are a system alert, a fullscreen and a popup image, and an image that arrives
 * after its timeout.
 */
package com.talvotix.sdk.presenter

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talvotix.sdk.R
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.CampaignsContext
import com.talvotix.sdk.model.NotificationCampaign
import com.talvotix.sdk.model.PromoCampaign
import com.talvotix.sdk.model.PromoDestination
import com.talvotix.sdk.model.PromoLink
import com.talvotix.sdk.utils.JsonFacade
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SimpleCampaignPresenterTest {
    private val server = MockWebServer()
    private lateinit var activity: Activity
    private val events = mutableListOf<String>()

    /**
     * Each entry is the event kind and the CampaignType name, as "click:EXTERNAL"; a failure also
     * carries its reason, as "fail:NOTIFICATION:Timeout".
     */
    private val callback = object : CampaignPresenterCallback {
        override fun onDialogClose() { events += "dialogClose" }
        override fun onCampaignImpression(type: CampaignType) { events += "impression:$type" }
        override fun onCampaignImpressionFail(campaignType: CampaignType, reason: String?) { events += "fail:$campaignType:$reason" }
        override fun onCampaignClick(type: CampaignType) { events += "click:$type" }
        override fun onCampaignClose(type: CampaignType) { events += "close:$type" }
    }

    @Before
    fun setUp() {
        server.start()
        // setup() takes the activity through create, start and resume so dialogs can be attached
        // to it.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Resetting Glide's singleton makes the next test build a new instance instead of reusing
        // one from this test.
        Glide.tearDown()
        server.shutdown()
    }

    /** Campaigns as the SDK builds them from a context payload. */
    private fun campaigns(vararg json: String): List<Campaign> =
        JsonFacade.fromJson("""{"campaigns":[${json.joinToString(",")}]}""", CampaignsContext::class.java)!!
            .parsedCampaigns("user")!!

    /**
     * The background text is spliced in just before "info", so a non-empty one must end with a
     * comma, as the popup call's does; the default leaves the creative without a background.
     */
    private fun imageCampaign(name: String, path: String, background: String = "") = """{"name":"$name",
        "campaign_type":"notification","info":{"creative":{"type":"image",$background
        "info":{"portrait":"${server.url(path)}","show_button_timeout":0}}}}"""

    /**
     * A 4 by 3 solid red PNG made in memory; its size is checked after Glide decodes it.
     */
    private fun png(): Buffer = Buffer().write(ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray())

    private fun idle() = shadowOf(getMainLooper()).idle()

    /** Glide decodes on its own threads and delivers on the main looper. */
    private fun idleUntil(idling: Boolean = true, condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!condition()) {
            // The failure message lists the events seen so far to show how far the presentation
            // got.
            check(System.nanoTime() < end) { "timed out, events: $events" }
            // With idling false the loop only watches the looper and leaves its tasks queued for
            // the caller.
            if (idling) idle()
            Thread.sleep(10)
        }
    }

    /**
     * Always the most recently created dialog, so after a second presentation this returns the new
     * one.
     */
    private fun shownDialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    @Test
    fun alertClickRedirectsAndCloseClears() {
        val presenter = SimpleCampaignPresenter()
        val alert = campaigns("""{"name":"alert","campaign_type":"external","info":{"promoted_link":"https://example.org",
            "creative":{"type":"system_alert","info":{"title":"Hi","message":"Msg","close_btn":"Later","action_btn":"Go"}}}}""")
            .single() as PromoCampaign
        val redirections = mutableListOf<PromoDestination>()

        presenter.presentPromoCampaign(activity, alert, callback = callback) { redirections += it }
        // The dialog is shown through a main-looper task, so it only appears after idling.
        idle()
        var dialog = shownDialog()
        assertEquals("Hi", dialog.findViewById<TextView>(R.id.title).run { assertEquals(View.VISIBLE, visibility); text })
        assertEquals("Msg", dialog.findViewById<TextView>(R.id.message).text)
        assertEquals("Later", dialog.findViewById<TextView>(R.id.btnNo).text)
        val margins = activity.resources.getDimensionPixelSize(R.dimen.system_alert_horizontal_margin)
        // The alert spans the screen width less the horizontal margin on each side.
        assertEquals(activity.resources.displayMetrics.widthPixels - 2 * margins, dialog.window!!.attributes.width)
        assertSame(alert, presenter.presentedCampaign)

        dialog.findViewById<TextView>(R.id.btnYes).run { assertEquals("Go", text); performClick() }
        // The impression is reported on showing; the close comes before the click in this order.
        assertEquals(listOf("impression:EXTERNAL", "dialogClose", "click:EXTERNAL"), events)
        // The redirect lambda receives the campaign's promoted_link wrapped in a PromoLink.
        assertEquals(listOf(PromoLink("https://example.org")), redirections)
        assertFalse(dialog.isShowing)
        assertNull(presenter.presentedCampaign)

        events.clear()
        // After a close the same campaign can be presented again.
        presenter.presentPromoCampaign(activity, alert, callback = callback) { redirections += it }
        idle()
        dialog = shownDialog()
        dialog.findViewById<View>(R.id.btnNo).performClick()
        assertEquals(listOf("impression:EXTERNAL", "dialogClose", "close:EXTERNAL"), events)
        // The "Later" button closes without redirecting, so the list still holds only the first
        // link.
        assertEquals(1, redirections.size)
        assertFalse(dialog.isShowing)
        assertNull(presenter.presentedCampaign)
    }

    @Test
    fun imageFromServerIsShownThenClickedAndClosed() {
        // One PNG response for each of the two campaigns, served in the order they are requested.
        repeat(2) { server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(png())) }
        val (fullscreen, popup) = campaigns(imageCampaign("full", "/full.png"),
            imageCampaign("popup", "/popup.png", """"background":{"color":"#336699","opacity":50},"""))
            .map { it as NotificationCampaign }
        val presenter = SimpleCampaignPresenter(animator = DefaultCreativeAnimator())

        // No background: the fullscreen layout; a click closes it (notification campaigns close on click).
        presenter.presentNotificationCampaign(activity, fullscreen, callback, timeout = 5)
        // Becomes true only once the image has been fetched, decoded and delivered on the main
        // looper.
        idleUntil { presenter.isCampaignPresented }
        var dialog = shownDialog()
        val bitmap = (dialog.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap
        assertEquals(4 to 3, bitmap.width to bitmap.height)
        // The first recorded request, which must be the fullscreen image.
        assertEquals("/full.png", server.takeRequest().path)
        dialog.findViewById<View>(R.id.imageView).performClick()
        assertEquals(listOf("impression:NOTIFICATION", "dialogClose", "click:NOTIFICATION"), events)
        assertFalse(dialog.isShowing)
        assertNull(presenter.presentedCampaign)

        // A half-opaque background: the popup layout dimmed with it; close waits for the exit animation.
        events.clear()
        presenter.presentNotificationCampaign(activity, popup, callback, timeout = 5)
        idleUntil { presenter.isCampaignPresented }
        dialog = shownDialog()
        assertSame(popup, presenter.presentedCampaign)
        // Colour #336699 at opacity 50 gives alpha 0x7F, which is 127: 255 × 50 / 100 with the
        // fraction dropped, not rounded up to 128.
        assertEquals(0x7F336699, (dialog.findViewById<View>(R.id.dimView).background as ColorDrawable).color)
        dialog.findViewById<View>(R.id.btnClose).run { assertEquals(View.VISIBLE, visibility); performClick() }
        // Right after the click only the impression exists; dialogClose and close wait for the
        // exit animation.
        assertEquals(listOf("impression:NOTIFICATION"), events)
        // One second of looper time lets the exit animation finish, and the close events follow.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("impression:NOTIFICATION", "dialogClose", "close:NOTIFICATION"), events)
        assertFalse(dialog.isShowing)
        assertNull(presenter.presentedCampaign)
        // The timeouts of both loads have passed without a failure.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Still three events: neither five-second timeout reported a failure after its image was
        // shown.
        assertEquals(3, events.size)
    }

    @Test
    fun loadSlowerThanTimeoutReportsTimeoutAndIsDropped() {
        // The headers are held back 500 ms of real time, while the looper's clock is moved by hand
        // below.
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(png())
            .setHeadersDelay(500, TimeUnit.MILLISECONDS))
        val slow = campaigns(imageCampaign("slow", "/slow.png")).single() as NotificationCampaign
        val presenter = SimpleCampaignPresenter()

        presenter.presentNotificationCampaign(activity, slow, callback, timeout = 1)
        // Advancing the looper one second fires the one-second timeout while the image is still on
        // its way.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("fail:NOTIFICATION:Timeout"), events)

        // The image arriving late is not shown.
        server.takeRequest(5, TimeUnit.SECONDS)
        // Waits, without running anything, until a task is queued on the main looper, then runs it
        // to see what a late arrival does.
        idleUntil(idling = false) { !shadowOf(getMainLooper()).isIdle }
        idle()
        assertEquals(listOf("fail:NOTIFICATION:Timeout"), events)
        assertNull(presenter.presentedCampaign)
        // No dialog was ever created in this test.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
