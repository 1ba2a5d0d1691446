/*
 * Builds a content feed header as a NavigationBarLayout with a back button, a middle title and an
 * optional right-side item. createView makes the bar and stores it, and doBind later fills it
 * through setupTitle and setupRightItem, so createView must run first. Taps on the subtitle, its
 * icon or the right item pass their UrlAction to the actionListener given at construction. When a
 * title or subtitle asks for it, programName replaces the text the header carries.
 */
package com.solsaren.poweredby.ui.feed.contentfeed.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setDynamicColorContrast
import com.solsaren.poweredby.ui.common.extensions.setImageBase64
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.utils.SystemUiHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import dosh.core.model.DynamicThemeColor
import dosh.core.model.UrlAction
import dosh.core.model.feed.ContentFeedScreen

internal class ContentHeaderTitleView(
    private val programName: String?,
    private val actionListener: (action: UrlAction) -> Unit,
) : ContentFeedHeaderWrapper<ContentFeedScreen.Header.TitleView>() {
    /**
     * Set only in createView; reading it before that throws UninitializedPropertyAccessException,
     * so doBind and both setup helpers depend on createView having run.
     */
    private lateinit var navigationBarLayout: NavigationBarLayout

    override fun createView(
        activity: Activity,
        topView: FrameLayout,
        systemUiHelper: SystemUiHelper?
    ): View {
        navigationBarLayout = NavigationBarLayout(activity)
        return navigationBarLayout
    }

    override fun doBind(
        header: ContentFeedScreen.Header.TitleView,
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        topView: FrameLayout
    ) {
        val collapsingParams = collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams
        // Clearing every scroll flag stops the collapsing toolbar from scrolling or collapsing
        // with the feed, so the navigation bar stays in place.
        collapsingParams.scrollFlags = 0

        navigationBarLayout.apply {
            reset()
            setLeftIconRes(R.drawable.dosh_nav_back_button)
            // The left container acts as a back button by handing the tap to the hosting
            // activity's back handling.
            setLeftContainerClickListener {
                activity.onBackPressed()
            }
        }
        setupTitle(header.title, header.titleView)

        setupRightItem(header.rightItem)
    }

    @SuppressLint("InflateParams")
    private fun setupTitle(
        title: String?,
        titleView: ContentFeedScreen.NavBarTitleView?
    ) {
        // Three cases: a Title sets plain text through determineTitle, and a Subtitle inflates a
        // two-line layout into the middle section. Any other value, null included, falls back to
        // header.title, or to an empty string when that is null too.
        if (titleView is ContentFeedScreen.NavBarTitleView.Title) {
            navigationBarLayout.setTitle(determineTitle(titleView))
        } else if (titleView is ContentFeedScreen.NavBarTitleView.Subtitle) {
            val inflater = LayoutInflater.from(navigationBarLayout.context)
            // The middle container is passed only so the inflated root gets matching layout
            // params; attachToRoot is false because the view is added below with MIDDLE section
            // params.
            val titleContainerLayout: View = inflater.inflate(
                R.layout.dosh_content_feed_header_title_view_subtitle,
                navigationBarLayout.findViewById<FrameLayout>(R.id.middleContainer),
                false
            )

            val lP = NavigationBarLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                section = NavigationBarLayout.Section.MIDDLE
            }
            navigationBarLayout.addView(titleContainerLayout, lP)

            // One listener is shared by the subtitle text and its icon; when subtitleAction is
            // null the tap is ignored.
            val subtitleListener = View.OnClickListener {
                titleView.subtitleAction?.let {
                    actionListener(it)
                }
            }

            titleContainerLayout.findViewById<TextView>(R.id.titleTV).also {
                it.text = titleView.title
            }

            titleContainerLayout.findViewById<TextView>(R.id.subtitleTV).apply {
                text = determineSubtitle(titleView)
                setOnClickListener(subtitleListener)
            }

            // With an icon, the ImageView is shown, filled from the Base64 string and made
            // clickable. Without one, it is set to gone so it takes no space.
            titleView.subtitleRightIcon?.let { image ->
                titleContainerLayout.findViewById<ImageView>(R.id.subtitleIcon).apply {
                    visible()
                    setImageBase64(image)
                    setOnClickListener(subtitleListener)
                }
            } ?: titleContainerLayout.findViewById<ImageView>(R.id.subtitleIcon).gone()
        } else {
            navigationBarLayout.setTitle(title ?: "")
        }
    }

    private fun setupRightItem(rightItem: ContentFeedScreen.NavBarItem?) {
        // These RIGHT-section params are shared by both item kinds; a null rightItem or any other
        // subtype adds nothing to the bar.
        val lP = NavigationBarLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            section = NavigationBarLayout.Section.RIGHT
        }

        if (rightItem is ContentFeedScreen.NavBarItem.Icon) {
            val inflater = LayoutInflater.from(navigationBarLayout.context)
            val container: View = inflater.inflate(
                R.layout.dosh_content_feed_header_title_view_right_icon,
                navigationBarLayout.findViewById<FrameLayout>(R.id.rightContainer),
                false
            )
            container.findViewById<ImageView>(R.id.icon).also {
                it.contentDescription = rightItem.accessibilityTitle
                it.setImageBase64(rightItem.icon)
            }

            val badgeTV = container.findViewById<AppCompatTextView>(R.id.badge)
            // The badge shows only for a non-empty string. For example, "3" shows a badge reading
            // 3, while "" or null hides it.
            if (!rightItem.badge.isNullOrEmpty()) {
                badgeTV.apply {
                    visible()
                    // The badge is colored from the core interactive color through
                    // setDynamicColorContrast.
                    setDynamicColorContrast(
                        DynamicThemeColor(
                            R.color.dosh_core_interactive,
                            0f
                        )
                    )
                    text = rightItem.badge
                }
            } else badgeTV.gone()

            // The whole container takes the tap, not just the icon; a null action makes the tap do
            // nothing.
            container.setOnClickListener {
                rightItem.action?.let(actionListener)
            }
            navigationBarLayout.addView(container, lP)
        } else if (rightItem is ContentFeedScreen.NavBarItem.Text) {
            val inflater = LayoutInflater.from(navigationBarLayout.context)
            val container: View = inflater.inflate(
                R.layout.dosh_content_feed_header_title_view_right_text,
                navigationBarLayout.findViewById<FrameLayout>(R.id.rightContainer),
                false
            )
            container.findViewById<TextView>(R.id.text).also {
                it.text = rightItem.title
            }

            val badgeTV = container.findViewById<AppCompatTextView>(R.id.badge)
            if (!rightItem.badge.isNullOrEmpty()) {
                badgeTV.apply {
                    visible()
                    setDynamicColorContrast(
                        DynamicThemeColor(
                            R.color.dosh_core_interactive,
                            0f
                        )
                    )
                    text = rightItem.badge
                }
            } else badgeTV.gone()

            container.setOnClickListener {
                rightItem.action?.let(actionListener)
            }
            navigationBarLayout.addView(container, lP)
        }
    }

    override fun showRoundCorners(): Boolean = false

    /**
     * The wrapper's view is the one that receives the top insets, here the bar that createView
     * returned.
     */
    override fun viewForTopInsets(): View {
        return view
    }

    /**
     * The flag decides the source: true uses programName, false uses dynamicTitle. Whichever is
     * picked, null becomes "". For example, if the flag is true and programName is null, the
     * result is "" even when dynamicTitle is set.
     */
    private fun determineTitle(titleView: ContentFeedScreen.NavBarTitleView.Title):String {
        return (
            if (titleView.useProgramNameForTitle) {
                programName
            } else {
                titleView.dynamicTitle
            }
            ) ?: ""
    }

    /**
     * This follows the same rule as determineTitle, but uses useProgramNameForSubtitle and
     * dynamicSubtitle, and it also falls back to "" on null.
     */
    private fun determineSubtitle(titleView: ContentFeedScreen.NavBarTitleView.Subtitle):String {
        return (
            if (titleView.useProgramNameForSubtitle) {
                programName
            } else {
                titleView.dynamicSubtitle
            }
            ) ?: ""
    }
}
