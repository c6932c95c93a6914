package com.talvotix.sdk.utils.extensions

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

// The window is not focusable while shown, so showing it does not bring back the system bars.
fun Dialog.showFullScreen() {
    window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    show()
    ensureFullscreen()
    // Cleared only after the bars are hidden, so the dialog can then take focus and input.
    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}

fun Dialog.ensureFullscreen() {
    val window = window ?: return
    WindowCompat.getInsetsController(window, window.decorView).apply {
        // Bars swiped into view show over the content and hide again by themselves.
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

// Reports the top inset of the system bars and display cutout each time insets are applied.
fun View.setupInsets(onInsets: (insetTop: Int) -> Unit) {
    setOnApplyWindowInsetsListener { _, insets ->
        onInsets(WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()).top)
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
    // Asks for a pass now, so the callback runs without waiting for the next inset change.
    requestApplyInsets()
}
