/*
 * Both animations use the views' property animators with one 250 ms duration and 0.8 scale, so dim
 * and content move in step.
 */
package com.talvotix.sdk.presenter

import android.view.View

// Fades the dim view and fades and scales the content view in and out.
class DefaultCreativeAnimator {

    fun startEnterAnimation(contentView: View, dimView: View) {
        // Start values are set first, so entry always begins transparent and at 80% size.
        dimView.alpha = 0f
        dimView.animate().alpha(1f).setDuration(DURATION).start()
        contentView.alpha = 0f
        contentView.scaleX = SCALE
        contentView.scaleY = SCALE
        contentView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start()
    }

    fun startExitAnimation(contentView: View, dimView: View, onEnd: () -> Unit) {
        dimView.animate().alpha(0f).setDuration(DURATION).start()
        // Only the content animation's end triggers onEnd.
        contentView.animate().alpha(0f).scaleX(SCALE).scaleY(SCALE).setDuration(DURATION)
            .withEndAction { onEnd() }.start()
    }

    private companion object {
        const val DURATION = 250L
        const val SCALE = 0.8f
    }
}
