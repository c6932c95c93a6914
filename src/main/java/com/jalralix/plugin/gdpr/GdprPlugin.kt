/*
 * Shows a consent dialog from the dialog_gdpr layout and reports the user's actions through
 * GdprPopupCallback. Both public entry points post their work to the main looper, so they can be
 * called from any thread and run in the order they were posted. At most one dialog is tracked, in
 * presentedDialog, and each showPopup dismisses the tracked one before building a new one. The
 * dialog cannot be cancelled by the user, and pressing Accept only notifies the callback, so the
 * caller closes it with hidePopup. Colours and backgrounds follow the context's dark-mode setting.
 */
package com.jalralix.plugin.gdpr

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.jalralix.plugin.R
import com.jalralix.plugin.utils.InternalLinkMovementMethod
import com.jalralix.plugin.utils.isDarkMode
import com.jalralix.plugin.utils.showFullScreen

class GdprPlugin {

    companion object {
        private const val TAG = "GdprPlugin"
        /**
         * Shared by every call. Reads and writes happen only inside runnables posted to the main
         * looper, so they never run at the same time.
         */
        private var presentedDialog: Dialog? = null

        @JvmStatic
        fun hidePopup() {
            // Dismissal is queued behind any showPopup already posted, so a hidePopup that follows
            // a showPopup closes the dialog that call creates.
            Handler(Looper.getMainLooper()).post {
                dismissDialog()
            }
        }

        @JvmStatic
        fun showPopup(context: Context, title: String, message: String, acceptButton: String, callback: GdprPopupCallback) {
            // The dialog is built later on the main thread, and the context is held until then.
            Handler(Looper.getMainLooper()).post {
                showPopupInternal(context, title, message, acceptButton, callback)
            }
        }

        private fun showPopupInternal(context: Context, title: String, message: String, acceptButton: String, callback: GdprPopupCallback) {
            // dismiss previous dialog
            dismissDialog()

            val dialog = createDialog(context)

            // Android requires window features to be requested before setContentView adds content,
            // so this must stay above that call.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //No Title
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The back key and outside touches cannot close the dialog. Only dismissDialog does,
            // through hidePopup or a new showPopup.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_gdpr)

            // Runs after setContentView because applyTheme looks up views in the inflated layout
            // and would get null before it.
            applyTheme(dialog)

            dialog.findViewById<TextView>(R.id.title).apply {
                text = title
            }

            dialog.findViewById<TextView>(R.id.message).apply {
                text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
                // Link taps go to the callback instead of opening directly. A null URL returns
                // false, which leaves the tap unhandled.
                movementMethod = InternalLinkMovementMethod(object : InternalLinkMovementMethod.OnLinkClickedListener {
                    override fun onLinkClicked(url: String?): Boolean {
                        url?.let {
                            callback.OnLinkClicked(it)
                            return true
                        }

                        return false
                    }
                })
            }

            dialog.findViewById<Button>(R.id.btnAccept).apply {
                text = acceptButton
                // This does not dismiss the dialog, so it stays on screen until hidePopup is
                // called.
                setOnClickListener {
                    callback.OnAcceptClicked()
                }
            }

            // Stored before showing so that a later dismissDialog can find it even if showing
            // fails.
            presentedDialog = dialog
            presentedDialog?.showFullScreen()
        }

        private fun createDialog(context: Context): Dialog {
            return GdprDialog(context)
        }

        /**
         * The finally block always clears the reference, even when dismiss throws, so a failed
         * dismissal is logged and never retried.
         */
        private fun dismissDialog() {
            try {
                if (presentedDialog?.isShowing == true) {
                    presentedDialog?.dismiss()
                }
            } catch (w: Exception) {
                Log.w(TAG, "Error while dismiss dialog.", w)
            } finally {
                presentedDialog = null
            }
        }

        private fun applyTheme(dialog: Dialog) {
            val isDarkMode = dialog.context.isDarkMode()

            val textColor = ContextCompat.getColor(dialog.context, if (isDarkMode) R.color.text_color_white else R.color.text_color_black)
            dialog.findViewById<TextView>(R.id.title).apply {
                setTextColor(textColor)
            }
            dialog.findViewById<TextView>(R.id.message).apply {
                setTextColor(textColor)
                // Links use the body text colour, so in both themes they differ from plain text
                // only by their underline.
                setLinkTextColor(textColor)
            }

            dialog.findViewById<Button>(R.id.btnAccept).apply {
                setBackgroundResource(if (isDarkMode) R.drawable.bg_accept_button_dark_selector else R.drawable.bg_accept_button_selector)
            }

            dialog.findViewById<View>(R.id.contentPanel).apply {
                setBackgroundResource(if (isDarkMode) R.drawable.bg_img_black else R.drawable.bg_img)
            }

        }
    }

    /**
     * Method names keep their capitalised form, and implementers must match them exactly.
     */
    interface GdprPopupCallback {
        fun OnAcceptClicked()
        fun OnLinkClicked(link: String)
    }
}
