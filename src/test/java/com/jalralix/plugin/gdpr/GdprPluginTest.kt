/*
 * Robolectric test driving GdprPlugin's popup through one scenario. It shows a popup, checks its
 * text and light colours, and taps its link and accept button. It then shows a night-mode popup
 * that must replace the first with dark colours, and hides it. Callback hits land in the test's
 * own fields, and the main looper must be idled before a show or hide takes effect.
 */
package com.jalralix.plugin.gdpr

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.jalralix.plugin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GdprPluginTest {

    /**
     * Record what the popup callback receives: each clicked link's URL and the number of accept
     * taps.
     */
    private val links = mutableListOf<String>()
    private var accepts = 0
    private val callback = object : GdprPlugin.GdprPopupCallback {
        override fun OnAcceptClicked() { accepts++ }
        override fun OnLinkClicked(link: String) { links += link }
    }

    /**
     * Runs every task queued on the main looper, where popup work is posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the solid colour of the drawable's current state, expecting a GradientDrawable with a
     * colour set.
     */
    private fun color(d: Drawable) = (d.current as GradientDrawable).color!!.defaultColor

    /**
     * The anchor shows as the plain text "Privacy policy"; the dialog is read back as the latest
     * one shown.
     */
    private fun show(activity: Activity, title: String): Dialog {
        GdprPlugin.showPopup(activity, title, "<a href=\"https://example.com/privacy\">Privacy policy</a>: read it first.", "Accept", callback)
        idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * A down then an up at one point and time, each dispatched straight to the view and recycled
     * after.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun popupShowsTextForwardsTapsIsReplacedFollowsDarkModeAndHides() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val light = show(activity, "Your privacy")
        assertTrue(light is GdprDialog && light.isShowing)
        val title = light.findViewById<TextView>(R.id.title)
        val message = light.findViewById<TextView>(R.id.message)
        val button = light.findViewById<Button>(R.id.btnAccept)
        assertEquals("Your privacy", title.text.toString())
        assertEquals("Privacy policy: read it first.", message.text.toString())
        assertEquals("Accept", button.text.toString())

        val black = activity.getColor(R.color.text_color_black)
        assertEquals(black, title.currentTextColor)
        assertEquals(black, message.linkTextColors.defaultColor)
        // createdFromResId names the drawable resource the background was inflated from.
        val lightPanel = shadowOf(light.findViewById<View>(R.id.contentPanel).background).createdFromResId
        val lightButton = color(button.background)
        assertEquals(R.drawable.bg_img, lightPanel)
        // Compared with the selector's own current colour, not a literal value.
        assertEquals(color(activity.getDrawable(R.drawable.bg_accept_button_selector)!!), lightButton)

        // A tap on the link's text reaches the callback with its URL and does not open it as well.
        // The link leads the message: legacy graphics only resolve offsets at the ends of a line.
        message.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // Measure and layout give the TextView a Layout; without one, message.layout is null and
        // the line lookup below fails.
        message.layout(0, 0, 1000, message.measuredHeight)
        // One pixel into the text, halfway down the first line, which is where the link starts.
        tap(message, message.totalPaddingLeft + 1f, message.layout.getLineBottom(0) / 2f + message.totalPaddingTop)
        assertEquals(listOf("https://example.com/privacy"), links)
        // No activity was started from it, so the tap reached only the callback.
        assertNull(shadowOf(activity).nextStartedActivity)

        button.performClick()
        assertEquals(1, accepts)
        assertTrue(light.isShowing)

        // A second popup, here in night mode, replaces the first and takes the dark colours.
        RuntimeEnvironment.setQualifiers("+night")
        // Built after the qualifier change so it resolves night resources.
        val nightActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dark = show(nightActivity, "Privacy at night")
        assertFalse(light.isShowing)
        assertTrue(dark !== light && dark.isShowing)
        assertEquals("Privacy at night", dark.findViewById<TextView>(R.id.title).text.toString())
        val white = nightActivity.getColor(R.color.text_color_white)
        // Ensures the colours differ, or the dark-mode checks below would prove nothing.
        assertNotEquals(black, white)
        assertEquals(white, dark.findViewById<TextView>(R.id.title).currentTextColor)
        assertEquals(white, dark.findViewById<TextView>(R.id.message).currentTextColor)
        val darkPanel = shadowOf(dark.findViewById<View>(R.id.contentPanel).background).createdFromResId
        val darkButton = color(dark.findViewById<Button>(R.id.btnAccept).background)
        assertEquals(R.drawable.bg_img_black, darkPanel)
        assertEquals(color(nightActivity.getDrawable(R.drawable.bg_accept_button_dark_selector)!!), darkButton)
        assertNotEquals(lightButton, darkButton)

        GdprPlugin.hidePopup()
        // hidePopup only posts the dismissal; the dialog closes once the looper runs.
        assertTrue(dark.isShowing)
        idle()
        assertFalse(dark.isShowing)
    }
}
