package com.talvotix.sdk.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.talvotix.sdk.utils.Logger
import java.io.InputStream

internal class LtoBadgePresenter {
    companion object {

        //Loads the image from [imageUrl], using the disk cache when it is available
        //If the image could not be loaded, the local asset with the [placeholder] name is shown instead
        fun presentBadgeImage(context: Context,
                              imageView: ImageView,
                              imageUrl : String? ,
                              placeholder: String?) {
            //Drawable for placeholder
            var mDrawable: Drawable? = null

            // A missing or unreadable asset is only logged, so the badge still loads from the URL
            // with no fallback.
            if(placeholder != null) {
                try {
                    val inputStream: InputStream = context.assets.open(placeholder)
                    // Closes the asset stream once the drawable is decoded, even if decoding
                    // throws.
                    mDrawable = inputStream.use { Drawable.createFromStream(it, null) }
                } catch (ex: Exception) {
                    Logger.logError("Can't find placeholder image file: $placeholder", ex)
                }
            }

            // Caches both the original download and the decoded bitmap, so a badge shown before
            // can load again without a network fetch.
            val requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
            Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .error(mDrawable)
                .signature(ObjectKey(imageUrl ?: ""))
                .apply(requestOptions)
                .into(imageView)
        }
    }
}
