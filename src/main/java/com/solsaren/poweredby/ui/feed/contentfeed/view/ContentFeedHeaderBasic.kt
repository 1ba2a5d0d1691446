/*
 * Gives a content feed screen a plain header: a NavigationBarLayout built in code with a back icon
 * and the header title. doBind pins the collapsing toolbar so it does not scroll. The whole bar is
 * the view used for top insets. Rounded corners follow the flag passed to the constructor.
 */
package com.solsaren.poweredby.ui.feed.contentfeed.view

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.utils.SystemUiHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import dosh.core.model.feed.ContentFeedScreen

internal class ContentFeedHeaderBasic(
    private val roundedCorners: Boolean,
) : ContentFeedHeaderWrapper<ContentFeedScreen.Header.Basic>() {

    override fun createView(activity: Activity, topView: FrameLayout, systemUiHelper: SystemUiHelper?): View {
        return NavigationBarLayout(activity)
    }

    override fun doBind(
        header: ContentFeedScreen.Header.Basic,
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        topView: FrameLayout,
    ) {
        (collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = SCROLL_FLAG_DISABLE_SCROLL
        (view as? NavigationBarLayout)?.apply {
            setLeftIconRes(R.drawable.dosh_nav_back_button)
            // A null title is shown as an empty string.
            setTitle(header.title.orEmpty())
            // Tapping the left container runs the activity's back handling.
            setLeftContainerClickListener { activity.onBackPressed() }
        }
    }

    override fun viewForTopInsets(): View? {
        return view
    }

    override fun showRoundCorners(): Boolean {
        return roundedCorners
    }
}
