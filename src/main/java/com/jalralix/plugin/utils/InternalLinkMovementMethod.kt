/*
 * Lets a listener claim taps on URL spans before LinkMovementMethod's standard link handling sees
 * them.
 */
package com.jalralix.plugin.utils

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A tapped link's URL goes to the listener first; when it answers false the link opens as usual.
 */
class InternalLinkMovementMethod(private val listener: OnLinkClickedListener) : LinkMovementMethod() {

    interface OnLinkClickedListener {
        fun onLinkClicked(url: String?): Boolean
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // Only finger-up events are checked, so down and move events always go straight to the
        // parent.
        if (event.action == MotionEvent.ACTION_UP) {
            // Padding is removed and scroll added so the touch point lines up with the text
            // layout's coordinates.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            // Only the first URLSpan at that character is offered to the listener.
            val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
            if (link != null && listener.onLinkClicked(link.url)) return true
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
