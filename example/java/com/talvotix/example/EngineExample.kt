// The game engine that loads TalvotixManager and GdprPlugin is a host no registry serves, so this
// example does its part and no more, under Robolectric: it starts the backend stand-in with
// example/context.json, points the SDK at it and calls the bridge as the engine does, printing each
// JSON answer and what the server stored. Run it with `mvn -B -q test -Pexample`.
package com.talvotix.example

import android.app.Activity
import android.os.Looper
import android.widget.Button
import com.google.gson.Gson
import com.jalralix.plugin.R
import com.jalralix.plugin.gdpr.GdprPlugin
import com.talvotix.android.plugin.OnConfigLoadedCallback
import com.talvotix.android.plugin.OnFeaturesUpdateCallback
import com.talvotix.android.plugin.OnForegroundStateChangeCallback
import com.talvotix.android.plugin.TalvotixManager
import com.talvotix.android.plugin.callbacks.OnSessionChangeCallback
import com.talvotix.stubs.backend.BackendStub
import java.io.File
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric supplies the Android classes and pauses the main looper, so queued main-thread work
 * runs only when idle() is called.
 */
@RunWith(RobolectricTestRunner::class)
class EngineExample {
    private val gson = Gson()

    /**
     * Each line is prefixed with [engine] so the bridge answers stand out from other test output.
     */
    private fun print(label: String, answer: Any?) = println("[engine] $label: $answer")

    /**
     * This runs every task queued on the paused main looper up to now, including callbacks posted
     * from Rx io threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Network work runs on Rx io threads and is delivered on the main looper, which Robolectric pauses.
    private fun await(what: String, condition: () -> Boolean) {
        // The deadline is 15 seconds. Polling every 20 ms gives roughly 750 passes before check
        // fails with the name of what was awaited.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun runEngineSide() {
        // mvn runs in sdk/, rt.sh from the repository root.
        val context = listOf("../example/context.json", "example/context.json").map(::File).first { it.exists() }
        // The stub serves the campaigns context read from context.json.
        val stub = BackendStub().start(context.readText())
        // This is set before the manager is created and set up, so the SDK is pointed at the stub.
        // The finally block clears it, so later tests do not inherit it.
        System.setProperty("talvotix.backend.url", stub.url)
        try {
            // The activity is only created here. It is started and resumed after the callbacks and
            // setup, so they are in place when it comes to the foreground.
            val activityController = Robolectric.buildActivity(Activity::class.java).create()
            val activity = activityController.get()

            // The engine asks once and keeps this instance for every later call.
            val manager = TalvotixManager.getInstance()
            manager.init(activity.application, "engine-example", "defaultConfig.json")
            // The config callback sets this on the main looper, and the test thread reads it in
            // await between idle() calls.
            var configLoaded = false
            manager.setConfigLoadedCallback(object : OnConfigLoadedCallback {
                override fun onLoaded() { configLoaded = true; print("callback onConfigLoaded", "") }
            })
            manager.setOnFeaturesUpdateCallback(object : OnFeaturesUpdateCallback {
                override fun onUpdate() = print("callback onFeaturesUpdate", manager.getAllFeatures())
            })
            manager.setSessionChangeCallback(object : OnSessionChangeCallback {
                override fun onChange(sessionNumber: Int) = print("callback onSessionChange", sessionNumber)
            })
            manager.setForegroundStateChangeCallback(object : OnForegroundStateChangeCallback {
                override fun onChange(isForeground: Boolean) = print("callback onForegroundStateChange", isForeground)
            })
            // setup comes after every callback is registered, so no early callback is missed.
            manager.setup()
            activityController.start().resume()
            await("the campaigns context") { configLoaded }
            print("clientId", manager.clientId)
            print("sessionNumber", manager.sessionNumber)
            print("getAllFeatures", manager.getAllFeatures())
            print("limits", gson.toJson(manager.limits))

            val campaign = manager.provideCampaignFor("level_complete")
            // context.json must hold a campaign for level_complete, otherwise the run stops here.
            assertNotNull("no campaign for level_complete", campaign)
            print("provideCampaignFor(level_complete)", gson.toJson(campaign))
            // Impressions and clicks are tracked by the campaign's Int type code.
            manager.trackImpression(campaign!!.type)
            manager.trackClick(campaign.type)
            // getLastImpression may return null, and then null is printed instead of the source
            // type.
            print("getLastImpression", manager.getLastImpression(campaign.type, campaign.name, "level_complete")?.source?.type)

            var accepted = false
            GdprPlugin.showPopup(activity, "Your privacy", "We use data to pick offers. <a href=\"https://example.com/privacy\">Privacy policy</a>", "Accept",
                object : GdprPlugin.GdprPopupCallback {
                    override fun OnAcceptClicked() {
                        accepted = true
                        // Consent is granted from the accept callback, as the engine would, before
                        // the popup is hidden.
                        manager.isGdprGranted = true
                        GdprPlugin.hidePopup()
                    }
                    override fun OnLinkClicked(link: String) = print("callback OnLinkClicked", link)
                })
            // Running the looper makes sure the dialog is shown before the latest dialog is read.
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            print("GDPR popup showing", dialog.isShowing)
            // This clicks the accept button as a user would. The callback has run by the time
            // idle() returns.
            dialog.findViewById<Button>(R.id.btnAccept).performClick()
            idle()
            assertTrue(accepted)
            print("GDPR popup accepted, showing", dialog.isShowing)
            print("isGdprGranted", manager.isGdprGranted)

            // Leaving the game sends the batched analytics at once.
            activityController.pause().stop()
            idle()
            // These are the four models the server must have stored: the launch, the two tracked
            // calls, and the session closed by pause and stop.
            val models = listOf("AppLaunch", "Impression", "Click", "StartEndSession")
            await("the analytics on the server") { models.all { stub.stored(it).isNotEmpty() } }
            print("server tokens issued", stub.tokensIssued)
            models.forEach { print("server stored $it", stub.stored(it)) }
        } finally {
            // The stub is stopped and the property cleared even when an assertion fails.
            stub.stop()
            System.clearProperty("talvotix.backend.url")
        }
    }
}
