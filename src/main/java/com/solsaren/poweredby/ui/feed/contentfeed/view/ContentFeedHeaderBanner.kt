/*
 * Builds the banner-style content feed header from an inflated layout holding an image, a title,
 * detail text and a navigation bar. The base wrapper's create step makes the view, and doBind
 * fills it from a Banner header. doBind also pins the collapsing toolbar so that it no longer
 * scrolls. Round corners are turned off, and the navigation bar, not the whole banner, is reported
 * as the view for top insets.
 */
package com.solsaren.poweredby.ui.feed.contentfeed.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.setTextOrGone
import com.solsaren.poweredby.utils.SystemUiHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import dosh.core.model.feed.ContentFeedScreen
import android.widget.ImageView
import android.widget.TextView
import com.solsaren.poweredby.ui.common.NavigationBarLayout

/**
 * Each of these lookups runs findViewById on every access and caches nothing, so doBind repeats
 * the search each time it touches a child.
 */
private val View.headerImage: ImageView get() = findViewById<ImageView>(R.id.headerImage)
private val View.title: TextView get() = findViewById<TextView>(R.id.title)
private val View.detail: TextView get() = findViewById<TextView>(R.id.detail)
private val View.navBar: NavigationBarLayout get() = findViewById<NavigationBarLayout>(R.id.navBar)

internal class ContentFeedHeaderBanner : ContentFeedHeaderWrapper<ContentFeedScreen.Header.Banner>() {

    override fun createView(activity: Activity, topView: FrameLayout, systemUiHelper: SystemUiHelper?): View {
        // The view is inflated without a parent, so the layout params come from the collapsing
        // toolbar when create adds it.
        return LayoutInflater.from(activity).inflate(R.layout.dosh_content_feed_header_banner, null)
    }

    override fun doBind(
        header: ContentFeedScreen.Header.Banner,
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        topView: FrameLayout,
    ) {
        (collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = SCROLL_FLAG_DISABLE_SCROLL
        // The image is loaded and tinted only when the header carries an image; without one, the
        // image view gets neither a new image nor a tint.
        header.image?.run {
            Glide.with(
                view.headerImage
            )
                .load(url)
                .apply(RequestOptions().setScaleMode(scalingMode))
                .into(view.headerImage)
            // The filter is set on the ImageView rather than on the loaded drawable, so it stays
            // in place after Glide delivers the image.
            view.headerImage.setColorFilter(ContextCompat.getColor(activity, R.color.dosh_black_50))
        }
        view.title.text = header.title
        view.detail.setTextOrGone(header.detail)
        // The back arrow in the navigation bar acts like the system back button.
        view.navBar.setLeftContainerClickListener { activity.onBackPressed() }
    }

    override fun viewForTopInsets(): View? {
        return view.navBar
    }

    override fun showRoundCorners(): Boolean {
        return false
    }

}
