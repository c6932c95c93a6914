/*
 * Shows marketing campaigns as Android dialogs. Public entry points check the campaign's data and
 * pass it to one dispatcher, which picks an alert dialog or an image dialog based on the
 * creative's kind. One presented campaign, callback and dialog are tracked at a time: showing a
 * new one closes the old one, and closeDialog clears all three together. Image creatives are first
 * downloaded with Glide, and an optional timeout blocks a late display and reports a failure.
 * Extension properties at the end decide cancelability, close-on-click, fullscreen versus popup
 * layout, and the dim colour from the campaign kind and background opacity.
 */
package com.talvotix.sdk.presenter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.talvotix.sdk.R
import com.talvotix.sdk.model.BonusCampaign
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.CampaignInAppProduct
import com.talvotix.sdk.model.CampaignProduct
import com.talvotix.sdk.model.CampaignRewardedProduct
import com.talvotix.sdk.model.CreativeBackground
import com.talvotix.sdk.model.InAppCampaign
import com.talvotix.sdk.model.MixedCampaign
import com.talvotix.sdk.model.NotificationCampaign
import com.talvotix.sdk.model.PromoCampaign
import com.talvotix.sdk.model.PromoDestination
import com.talvotix.sdk.model.RateReviewCampaign
import com.talvotix.sdk.model.RewardedVideoCampaign
import com.talvotix.sdk.model.SubscriptionCampaign
import com.talvotix.sdk.model.internal.Creative
import com.talvotix.sdk.model.internal.ImageCreative
import com.talvotix.sdk.model.internal.NotificationAlertCreative
import com.talvotix.sdk.model.internal.SystemAlertCreative
import com.talvotix.sdk.utils.Logger
import com.talvotix.sdk.utils.extensions.ensureFullscreen
import com.talvotix.sdk.utils.extensions.getScreenWidth
import com.talvotix.sdk.utils.extensions.setupInsets
import com.talvotix.sdk.utils.extensions.showFullScreen
import kotlin.math.min

/**
 * popupCreativeStyle is a style resource applied only to popup image dialogs.
 * isCreativesCancelable is ORed with the campaign's own isCancelable. animator drives the popup
 * enter and exit animations; when it is null, the dialog closes at once with no animation.
 */
class SimpleCampaignPresenter(
    private val popupCreativeStyle: Int? = null,
    private val isCreativesCancelable: Boolean = false,
    private val animator: DefaultCreativeAnimator? = null
) {

    /**
     * These three fields are set together when a dialog is shown and cleared together in
     * closeDialog, so they describe the single campaign currently on screen.
     */
    internal var presentedCampaign: Campaign? = null
    internal var presentedCampaignCallback: CampaignPresenterCallback? = null
    private var presentedDialog: Dialog? = null

    /**
     * Depends only on presentedCampaign. For image creatives it stays false while the image is
     * still downloading.
     */
    internal val isCampaignPresented
        get() = presentedCampaign != null

    // Promo

    fun presentPromoCampaign(activity: Activity, campaign: PromoCampaign, timeout: Int? = null, callback: CampaignPresenterCallback,
                             redirection: (destination: PromoDestination) -> Unit) {
        // There is no product check here; the click forwards the campaign's destination instead of
        // a product.
        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            redirection(campaign.destination)
        }
    }

    // Subscription

    fun presentSubscriptionCampaign(activity: Activity, campaign: SubscriptionCampaign, timeout: Int? = null,
                                    callback: CampaignPresenterCallback,
                                    productClickListener: (product: CampaignProduct) -> Unit) {
        // Only the first product is used. An empty list logs an error and returns before any
        // callback fires, so the caller is never told about the skipped campaign.
        val product = campaign.products.firstOrNull()
        if (product == null) {
            val error = "Can't present subscription campaign (${campaign.name}). Product info is missed."
            Logger.logError(error, IllegalArgumentException(error))
            return
        }
        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    // InApp

    fun presentInAppCampaign(activity: Activity, campaign: InAppCampaign, timeout: Int? = null,
                             callback: CampaignPresenterCallback,
                             productClickListener: (product: CampaignInAppProduct) -> Unit) {
        // Same first-product rule as subscriptions; an empty list presents nothing and fires no
        // callback.
        val product = campaign.products.firstOrNull()
        if (product == null) {
            val error = "Can't present inApp campaign (${campaign.name}). Product info is missed."
            Logger.logError(error, IllegalArgumentException(error))
            return
        }
        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    // Notification

    fun presentNotificationCampaign(activity: Activity, campaign: NotificationCampaign,
                                    callback: CampaignPresenterCallback, timeout: Int? = null) {
        // No click listener is passed, so a click reaches the caller only through
        // callback.onCampaignClick. Note that timeout comes after callback in this signature.
        presentCampaign(activity, campaign, campaign.creative, timeout, callback)
    }

    // Reward

    fun presentRewardedCampaign(activity: Activity, campaign: RewardedVideoCampaign, timeout: Int? = null,
                                callback: CampaignPresenterCallback,
                                productClickListener: (product: CampaignRewardedProduct) -> Unit) {
        val product = campaign.products.firstOrNull()
        if (product == null) {
            val error = "Can't present reward campaign (${campaign.name}). Product info is missed."
            Logger.logError(error, IllegalArgumentException(error))
            return
        }
        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    // Bonus

    internal fun presentBonusCampaign(activity: Activity, campaign: BonusCampaign, timeout: Int? = null,
                                callback: CampaignPresenterCallback,
                                productClickListener: (product: CampaignProduct) -> Unit) {
        val product = campaign.products.firstOrNull()
        if (product == null) {
            val error = "Can't present bonus campaign (${campaign.name}). Product info is missed."
            Logger.logError(error, IllegalArgumentException(error))
            return
        }
        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    // Mixed

    fun presentMixedCampaign(activity: Activity, campaign: MixedCampaign, timeout: Int? = null,
                             callback: CampaignPresenterCallback,
                             productClickListener: (product: CampaignProduct) -> Unit) {
        val product = campaign.products.firstOrNull()
        if (product == null) {
            val error = "Can't present mixed campaign (${campaign.name}). Product info is missed."
            Logger.logError(error, IllegalArgumentException(error))
            return
        }
        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    // RateReview

    fun presentRateReviewCampaign(activity: Activity, campaign: RateReviewCampaign,
                                  callback: CampaignPresenterCallback, timeout: Int? = null) {
        presentCampaign(activity, campaign, campaign.creative, timeout, callback)
    }

    /**
     * Does nothing when no dialog is tracked. Otherwise it goes through closeDialog, so
     * onDialogClose fires and the state is reset.
     */
    fun closePresentedDialog() {
        presentedDialog?.let { closeDialog(it) }
    }

    // region Internal

    private fun presentCampaign(activity: Activity, campaign: Campaign, creative: Creative, timeout: Int? = null,
                                callback: CampaignPresenterCallback,
                                clickListener: (() -> Unit)? = null) {
        // Clears any earlier campaign first. For image creatives this runs before the download
        // starts, which is why the load callback checks again.
        if (isCampaignPresented) closePresentedDialog()

        when (creative) {
            is SystemAlertCreative -> {
                // Wrapping the nullable listener in a lambda turns a missing listener into a no-op
                // for the button handler.
                presentAlertCreative(activity, campaign, creative.alertInfo, callback) {
                    clickListener?.invoke()
                }
            }
            is NotificationAlertCreative -> {
                // The notification alert's info never has an action button, so the click listener
                // is dropped.
                presentAlertCreative(activity, campaign, creative.alertInfo, callback)
            }
            is ImageCreative -> {
                presentImageCreative(activity, campaign, creative, timeout, callback) {
                    clickListener?.invoke()
                }
            }
            else -> {
                // An unknown creative only gets a log entry. The previous dialog has already been
                // closed by this point, and no callback fires.
                val error = "Can't present campaign (${campaign.name}). Unsupported creative type: $creative"
                Logger.logError(error, IllegalArgumentException(error))
            }
        }
    }

    private fun presentAlertCreative(activity: Activity, campaign: Campaign, info: AlertInfo,
                                     callback: CampaignPresenterCallback,
                                     clickListener: (() -> Unit)? = null) {
        // The state and the impression are recorded before the dialog is built, so for alerts the
        // impression is reported at once, with no loading step.
        presentedCampaign = campaign
        presentedCampaignCallback = callback
        callback.onCampaignImpression(campaign.type)

        val dialog = createDialog(activity).apply dialog@{
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The back button cannot dismiss the alert; only its two buttons close it.
            setCancelable(false)
            setContentView(R.layout.dialog_system_alert)
            setWindowConstraints(activity, window)
            // The title and action text are touched only when non-null; otherwise the views keep
            // their layout defaults.
            findViewById<TextView>(R.id.title).apply { info.title?.let { visibility = View.VISIBLE; text = it } }
            findViewById<TextView>(R.id.message).text = info.message
            findViewById<Button>(R.id.btnYes).apply {
                info.actionBtn?.let { visibility = View.VISIBLE; text = it }
                setOnClickListener {
                    // closeDialog clears presentedCampaignCallback, but the captured callback
                    // parameter still receives the click that follows.
                    if (campaign.shouldCloseOnCampaignClick) closeDialog(this@dialog)
                    callback.onCampaignClick(campaign.type)
                    clickListener?.invoke()
                }
            }
            findViewById<Button>(R.id.btnNo).apply {
                text = info.closeBtn
                setOnClickListener {
                    // Closing comes first, then onCampaignClose, so the caller sees onDialogClose
                    // before the close event.
                    closeDialog(this@dialog)
                    callback.onCampaignClose(campaign.type)
                }
            }
        }

        presentedDialog = dialog
        dialog.showFullScreen()
    }

    /**
     * Caps the alert width to the screen minus a margin on each side. For example, with a 400px
     * max, 16px margins and a 360px screen: min(400, 360 - 32) = 328px. The height wraps the
     * content.
     */
    private fun setWindowConstraints(context: Context, window: Window?) {
        val maxWidth = context.resources.getDimensionPixelSize(R.dimen.system_alert_max_width)
        val margins = context.resources.getDimensionPixelSize(R.dimen.system_alert_horizontal_margin)

        val width = context.getScreenWidth()

        window?.setLayout(min(maxWidth, width - 2 * margins), ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    private fun presentImageCreative(activity: Activity, campaign: Campaign, creative: ImageCreative,
                                     loadTimeout: Int? = null, callback: CampaignPresenterCallback,
                                     clickListener: () -> Unit) {
        // A creative without a portrait URL returns silently, with no impression and no failure
        // callback.
        val portrait = creative.portrait ?: return

        val closeBtnTimeout = creative.showButtonTimeout
        // isShown and canShow are shared by the image-load callback and the timeout runnable, and
        // they decide which of the two wins.
        var isShown = false
        var canShow = true

        activity.loadImageResource(portrait) { bitmap ->
            if (!canShow) return@loadImageResource

            isShown = true

            // Another campaign may have been presented while the image was downloading, so it is
            // closed here before this one takes its place.
            if (isCampaignPresented) closePresentedDialog()
            presentedCampaign = campaign
            presentedCampaignCallback = callback
            callback.onCampaignImpression(campaign.type)

            showImageCreative(activity, campaign, creative, bitmap, closeBtnTimeout, callback) {
                clickListener()
            }
        }
        // The timeout is in seconds; for example, 5 becomes 5000 ms. When it fires, later display
        // is blocked, and a failure is reported only if the image has not been shown. If the image
        // came first, the runnable only clears canShow. With no timeout, the presenter waits for
        // the load as long as it takes.
        loadTimeout?.let {
            Handler().postDelayed({
                canShow = false
                if (!isShown) callback.onCampaignImpressionFail(campaign.type, "Timeout")
            }, it * 1000L)
        }
    }

    /**
     * Does not set presentedCampaign or presentedCampaignCallback itself; the caller must do that
     * before calling, as presentImageCreative does. With no background or full opacity it uses the
     * fullscreen layout, otherwise the popup.
     */
    internal fun showImageCreative(activity: Activity, campaign: Campaign, creative: ImageCreative,
                                   bitmapImage: Bitmap, closeBtnTimeout: Int, callback: CampaignPresenterCallback,
                                   clickListener: () -> Unit) {
        val dialog = when(creative.isFullscreen) {
            true -> createFullscreenCreative(activity)
            false -> createPopupCreative(activity, creative.background)
        }.apply dialog@{
            findViewById<ImageView>(R.id.imageView).apply {
                setImageBitmap(bitmapImage)
                setOnClickListener {
                    // A click closes the dialog only for the campaign kinds that allow it, then
                    // reports the click and runs the listener.
                    if (campaign.shouldCloseOnCampaignClick) closeDialog(this@dialog)
                    callback.onCampaignClick(campaign.type)
                    clickListener()
                }
            }
            val contentView = findViewById<View>(R.id.contentView)
            val dimView = findViewById<View>(R.id.dimView)
            findViewById<View>(R.id.btnClose).apply {
                setOnClickListener {
                    // The exit animation runs only when both animated views exist and an animator
                    // was supplied. In every other case the dialog closes at once. The close is
                    // reported after the animation ends.
                    if (contentView != null && dimView != null && animator != null) {
                        animator.startExitAnimation(contentView, dimView) {
                            closeDialog(this@dialog)
                            callback.onCampaignClose(campaign.type)
                        }
                    } else {
                        closeDialog(this@dialog)
                        callback.onCampaignClose(campaign.type)
                    }
                }
            }
            // The dialog starts out not cancelable. The cancel listener sends a back or outside
            // cancel through closeDialog so the state is reset, but onCampaignClose is not sent
            // for a cancel.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnCancelListener { closeDialog(this) }
            // With a zero delay, the close button and cancelability apply at once. Otherwise, for
            // example with 3, both wait 3000 ms, posted on the close button's own view. Cancelling
            // is allowed only if the presenter flag or the campaign kind permits it.
            if (closeBtnTimeout == 0) {
                findViewById<View>(R.id.btnClose)?.visibility = View.VISIBLE
                setCancelable(isCreativesCancelable || campaign.isCancelable)
            } else {
                findViewById<View>(R.id.btnClose)?.apply {
                    postDelayed({
                        visibility = View.VISIBLE
                        setCancelable(isCreativesCancelable || campaign.isCancelable)
                    }, closeBtnTimeout * 1000L)
                }
            }
        }

        presentedDialog = dialog
        dialog.showFullScreen()


        // When the top inset is positive, the close button gets the inset as its top padding and
        // copies the content view's other paddings, so it sits below the top inset.
        dialog.findViewById<View>(R.id.content)?.let { view ->
            view.setupInsets { insetTop ->
                if (insetTop > 0) {
                    val closeButton = view.findViewById<View>(R.id.btnClose)
                    closeButton.setPaddingRelative(
                        view.paddingStart,
                        insetTop,
                        view.paddingEnd,
                        view.paddingBottom
                    )
                }
            }
        }
    }

    private fun createFullscreenCreative(activity: Activity): Dialog {
        // Full-screen theme, with a layout that fills the screen with the image.
        return createDialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_fullscreen_image)
        }
    }

    private fun createPopupCreative(activity: Activity, background: CreativeBackground?): Dialog {
        // The popup also uses the full-screen theme. A transparent window background leaves the
        // dim view and the card to provide all the visuals.
        return createDialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.dialog_popup_image)
            val dimView = findViewById<View>(R.id.dimView)
            val contentView = findViewById<View>(R.id.contentView)
            // The dim colour comes from the creative background, with opacity turned into alpha;
            // with no background, the layout's own colour stays.
            background?.let { dimView.setBackgroundColor(it.colorWithAlpha) }
            popupCreativeStyle?.let { applyPopupStyledAttributes(this, it) }
            // The enter animation waits for the first layout so the view has its measured size.
            // Removing the listener keeps it to a single run.
            contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Remove listener to prevent additional animations
                    view.removeOnLayoutChangeListener(this)
                    animator?.startEnterAnimation(contentView, dimView)
                }
            })
        }
    }

    /**
     * Themed dialog that re-applies fullscreen each time its window gets focus back. A theme id of
     * 0 leaves Dialog's default theme, which the alert uses.
     */
    private fun createDialog(context: Context, themeResId: Int = 0) = object : Dialog(context, themeResId) {
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            super.onWindowFocusChanged(hasFocus)
            if (hasFocus) this.ensureFullscreen()
        }
    }

    /**
     * Each style attribute is optional. A width of 0 or less leaves the layout width unchanged.
     * The padding defaults to 0 and is always written to the card's margins when those are margin
     * params. Errors are logged, and the TypedArray is recycled in every case.
     */
    private fun applyPopupStyledAttributes(dialog: Dialog, styleId: Int) {
        val typedArray = dialog.context.obtainStyledAttributes(styleId, R.styleable.PopupCreative)
        try {
            typedArray.getDrawable(R.styleable.PopupCreative_closeButtonImage)?.let { closeImage ->
                dialog.findViewById<ImageView>(R.id.btnClose)?.setImageDrawable(closeImage)
            }
            typedArray.getDrawable(R.styleable.PopupCreative_frameBorderImage)?.let { frameImage ->
                dialog.findViewById<ImageView>(R.id.cardFrameView).apply {
                    background = frameImage
                    visibility = View.VISIBLE
                }
            }

            val width = typedArray.getDimensionPixelSize(R.styleable.PopupCreative_popupWidth, 0)
            if (width > 0) {
                dialog.findViewById<View>(R.id.contentView).apply {
                    layoutParams.width = width
                }
            }

            val padding = typedArray.getDimensionPixelSize(R.styleable.PopupCreative_contentPadding, 0)
            (dialog.findViewById<View>(R.id.cardView).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                marginStart = padding
                marginEnd = padding
                topMargin = padding
                bottomMargin = padding
            }
        } catch (ex: Exception) {
            Logger.logError("Error while apply popup style attributes.", ex)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * An exception from dismiss or onDialogClose is logged and not thrown. The three state fields
     * are cleared either way, so the presenter never stays marked as presenting.
     */
    internal fun closeDialog(dialog: DialogInterface) {
        try {
            dialog.dismiss()
            presentedCampaignCallback?.onDialogClose()
        } catch (ex: Exception) {
            Logger.logError("Error while closing dialog.", ex)
        }

        presentedCampaign = null
        presentedCampaignCallback = null
        presentedDialog = null
    }

    // endregion
}

internal val SystemAlertCreative.alertInfo get() : AlertInfo {
    // System alerts keep their optional action button text.
    return AlertInfo(this.title, this.message, this.closeBtn, this.actionBtn)
}

internal val NotificationAlertCreative.alertInfo get() : AlertInfo {
    // Notification alerts never carry an action button.
    return AlertInfo(this.title, this.message, this.closeBtn, null)
}

/**
 * Only promo, notification and rate-review campaigns may be dismissed by cancelling; other kinds
 * need the close button.
 */
internal val Campaign.isCancelable: Boolean get() {
    return when(this) {
        is PromoCampaign -> true
        is NotificationCampaign -> true
        is RateReviewCampaign -> true
        else -> false
    }
}

/**
 * The same three kinds close on click. Product-based campaigns keep their dialog open after a
 * click.
 */
internal val Campaign.shouldCloseOnCampaignClick: Boolean get() {
    return when(this) {
        is PromoCampaign -> true
        is NotificationCampaign -> true
        is RateReviewCampaign -> true
        else -> false
    }
}

/**
 * Loads the URL as a bitmap with every disk cache strategy and passes it to result when it is
 * ready. A failed load never calls result, so the timeout in presentImageCreative is the only
 * failure signal.
 */
internal fun Context.loadImageResource(imageUrl: String, result: (resource: Bitmap) -> Unit) {
    val requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
    Glide.with(this)
        .asBitmap()
        .load(imageUrl)
        .apply(requestOptions)
        .into(object : CustomTarget<Bitmap>() {
            // Nothing is done when Glide clears the target.
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                result(resource)
            }
        })
}

/**
 * Fullscreen is used when there is no background or its opacity is exactly 100. For example,
 * opacity 80 picks the popup layout.
 */
internal val ImageCreative.isFullscreen: Boolean get() {
    return this.background?.opacity == 100 ||
           this.background == null
}
/**
 * Turns a percentage into a 0–255 alpha using integer division: 50 gives 12750 / 100 = 127, and
 * 100 gives 255.
 */
internal val CreativeBackground.alpha: Int get() {
    return opacity * 255 / 100
}

internal val CreativeBackground.colorWithAlpha: Int get() {
    // A null colour falls back to black. Color.parseColor throws IllegalArgumentException for a
    // string it cannot parse.
    return ColorUtils.setAlphaComponent(Color.parseColor(this.color ?: "#000000"), this.alpha)
}
