package com.jalralix.plugin.utils

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * This is true only when the night bits of uiMode equal UI_MODE_NIGHT_YES, so undefined and
 * NIGHT_NO both give false.
 */
fun Context.isDarkMode(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * Shown unfocusable first, so an immersive activity does not get its system bars back; the bars
 * are hidden on the dialog window too before focus is allowed.
 */
fun Dialog.showFullScreen() {
    // Without a window, the dialog is shown plainly with no full-screen handling.
    val window = window ?: return show()
    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    show()
    WindowCompat.getInsetsController(window, window.decorView).apply {
        // A swipe shows the bars briefly and they hide again.
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
    // Focus is allowed only after the bars are hidden on the dialog window.
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}
