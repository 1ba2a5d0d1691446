/*
 * Builds and binds a content-feed header that has a logo, made of two views: a static header added
 * to the activity's top frame, holding the back button, favorite heart, tooltip and navigation
 * bar, and a scrolling header view returned to the caller. createView must run first, because it
 * sets the lateinit fields (activity, staticHeader, scrollUtil) that every later call and observer
 * reads. doBind then fills text and images, wires clicks and attaches scrollUtil to the app bar,
 * and clear detaches it. Favorites state reaches the heart and tooltip only after
 * setupFavoritesObservers registers the LiveData observers.
 */
package com.solsaren.poweredby.ui.feed.contentfeed.view

import android.animation.AnimatorSet
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.CustomCropImageView
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.favorites.FavoritesViewModel
import com.solsaren.poweredby.ui.favorites.HeartAnimatorHelper
import com.solsaren.poweredby.ui.feed.contentfeed.util.HeaderLogoScrollUtil
import com.solsaren.poweredby.utils.SystemUiHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
import com.google.android.material.appbar.CollapsingToolbarLayout
import dosh.core.model.feed.ContentFeedScreen
import dosh.core.utils.noOp

class ContentFeedHeaderLogo(
    @LayoutRes private val layoutResId: Int,
    @DrawableRes private val backButtonResId: Int,
    private val containsBanner: Boolean
) : ContentFeedHeaderWrapper<ContentFeedScreen.Header.Logo>() {

    /**
     * Set in createView; reading it or staticHeader or scrollUtil before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    private lateinit var staticHeader: View
    private lateinit var scrollUtil: HeaderLogoScrollUtil
    /**
     * Receives the brand id and name from the heart's click handler; while null, a click only
     * hides the tooltip.
     */
    var onFavoriteClicked: ((String, String) -> Unit)? = null
    /**
     * Holds only the most recently started heart animation, so a cancel reaches that one alone.
     */
    private var heartAnimation: AnimatorSet? = null

    override fun showRoundCorners(): Boolean = false

    /**
     * Uses the navigation bar inside the static header as the view for top insets; findViewById
     * yields null if the layout has no such id.
     */
    override fun viewForTopInsets(): View? = staticHeader.findViewById(R.id.navBarLayout)

    override fun createView(activity: Activity, topView: FrameLayout, systemUiHelper: SystemUiHelper?): View {
        this.activity = activity
        staticHeader = LayoutInflater.from(activity).inflate(R.layout.dosh_content_feed_header_logo_static, null)
        topView.addView(staticHeader)

        // With a banner the caller's layout is used; without one layoutResId is ignored and the
        // no-banner layout is used instead.
        val headerView = LayoutInflater.from(activity).inflate(
            if (containsBanner) layoutResId else R.layout.dosh_content_feed_header_logo_no_banner, null
        )
        // Without a banner, the logo is pushed below the back button once the button has been laid
        // out; for example, a top of 24px and a height of 48px give a top margin of 72px.
        if (!containsBanner) {
            val backButton = staticHeader.findViewById<ImageView>(R.id.backButton)
            val onPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removing the listener first makes this run on the first pre-draw pass only.
                    backButton.viewTreeObserver.removeOnPreDrawListener(this)

                    backButton.width
                    val backButtonHeight = backButton.height

                    headerView.findViewById<DoshLogoImageView>(R.id.image).let {
                        val lp = it.layoutParams as ConstraintLayout.LayoutParams
                        lp.topMargin = backButton.top + backButtonHeight
                        it.layoutParams = lp
                    }
                    // Returning true lets the pending draw go ahead with the new margin.
                    return true
                }
            }
            backButton.viewTreeObserver.addOnPreDrawListener(onPreDrawListener)
        }

        // The inverted flag tells the scroll helper whether it is handling the no-banner layout.
        scrollUtil = HeaderLogoScrollUtil(headerView, staticHeader, systemUiHelper, !containsBanner)
        return headerView
    }
    override fun onInsetsSet(insets: WindowInsets) {
        val backButtonLp = staticHeader.findViewById<ImageView>(R.id.backButton)?.layoutParams as ConstraintLayout.LayoutParams
        val heartLp = staticHeader.findViewById<ImageView>(R.id.favoriteButton)?.layoutParams as ConstraintLayout.LayoutParams
        val tooltipLp = staticHeader.findViewById<TextView>(R.id.tooltip)?.layoutParams as ConstraintLayout.LayoutParams

        // Adds the status-bar inset to each view's current margin; for example, a 16px margin with
        // a 24px inset becomes 40px.
        val top = WindowInsetsCompat.toWindowInsetsCompat(insets).systemWindowInsetTop
        backButtonLp.topMargin = backButtonLp.topMargin + top
        heartLp.topMargin = (heartLp.topMargin + top)
        tooltipLp.topMargin = (tooltipLp.topMargin + top)
        // The changed params are assigned back so each view picks up the new margins.
        staticHeader.findViewById<ImageView>(R.id.backButton)?.layoutParams = backButtonLp
        staticHeader.findViewById<ImageView>(R.id.favoriteButton)?.layoutParams = heartLp
        staticHeader.findViewById<TextView>(R.id.tooltip)?.layoutParams = tooltipLp
    }
    override fun doBind(
        header: ContentFeedScreen.Header.Logo,
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        topView: FrameLayout
    ) {
        val params = collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams
        // With these flags the collapsing toolbar scrolls off with the content until only its
        // minimum height is left.
        params.scrollFlags = SCROLL_FLAG_SCROLL or SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        staticHeader.findViewById<NavigationBarLayout>(R.id.navBarLayout).apply {
            // taps on the navigation bar are consumed silently
            isSoundEffectsEnabled = false
            setOnClickListener { noOp() }
        }

        // The back arrow's drawable comes from the constructor, and a tap goes through the
        // activity's own back handling.
        staticHeader.findViewById<ImageView>(R.id.backButton).apply {
            setImageResource(backButtonResId)
            setOnClickListener {
                activity.onBackPressed()
            }
        }
        bindFavorites(header)

        // The banner is loaded only when a hero exists; otherwise it keeps whatever the layout
        // gives it.
        header.hero?.let {
            Glide.with(view.findViewById<CustomCropImageView>(R.id.banner))
                .load(it.url)
                .apply(RequestOptions().setScaleMode(it.scalingMode))
                .into(view.findViewById<CustomCropImageView>(R.id.banner))
        }

        view.findViewById<TextView>(R.id.title).apply {
            text = header.title
        }

        // The subtitle is shown with its text when present and removed from layout when null.
        view.findViewById<TextView>(R.id.subtitle).apply {
            header.subtitle?.let {
                visible()
                text = it
            } ?: gone()
        }

        // The same title appears in the collapsed navigation bar, so it stays visible once the
        // large header has scrolled away.
        staticHeader.findViewById<TextView>(R.id.navBarTitle).apply {
            text = header.title
        }

        // One logo URL and scaling mode feed both the expanded image and the small navigation-bar
        // image.
        header.logo?.let {
            view.findViewById<DoshLogoImageView>(R.id.image).loadLogo(it.url, it.scalingMode)
            staticHeader.findViewById<DoshLogoImageView>(R.id.navBarImage).loadLogo(it.url, it.scalingMode)
        }

        // Paired with the removal in clear; without it the app bar would keep calling scrollUtil
        // after this header is gone.
        appBarLayout.addOnOffsetChangedListener(scrollUtil)
    }

    override fun clear(
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        topView: FrameLayout,
    ) {
        super.clear(appBarLayout, collapsingToolbarLayout, topView)
        appBarLayout.removeOnOffsetChangedListener(scrollUtil)
    }

    /**
     * Swaps the heart drawable between its favorited and unfavorited forms.
     */
    private val heartHighlightedObserver = Observer<Boolean> { isFavorite ->
        if (isFavorite) {
            staticHeader.findViewById<ImageView>(R.id.favoriteButton).setImageResource(R.drawable.dosh_heart_favorited)
        } else {
            staticHeader.findViewById<ImageView>(R.id.favoriteButton).setImageResource(R.drawable.dosh_heart_favorite)
        }
    }

    /**
     * A disabled heart does not respond to taps.
     */
    private val isHeartEnabledObserver = Observer<Boolean> { isActive ->
        staticHeader.findViewById<ImageView>(R.id.favoriteButton).apply {
            isEnabled = isActive
        }
    }

    private val displayHeartObserver = Observer<Boolean> { shouldDisplay ->
        staticHeader.findViewById<ImageView>(R.id.favoriteButton).apply {
            if (shouldDisplay) {
                visible()
            } else {
                gone()
            }
        }
    }

    private val displayTooltipObserver = Observer<Boolean> { shouldDisplay ->
        staticHeader.findViewById<TextView>(R.id.tooltip).apply {
            if (shouldDisplay) {
                visible()
            } else {
                gone()
            }
        }
    }

    /**
     * Each true builds a new AnimatorSet for the heart and replaces the stored reference; false
     * cancels only the stored one.
     */
    private val shouldAnimateHeartObserver = Observer<Boolean> { shouldAnimate ->
        if (shouldAnimate) {
            heartAnimation =
                staticHeader.findViewById<ImageView>(R.id.favoriteButton)
                    .let { HeartAnimatorHelper.getHeartAnimatorSet(it) }
            heartAnimation?.start()
        } else {
            heartAnimation?.cancel()
        }
    }

    /**
     * The heart gets a click handler only when the brand, its id and its name are all non-null;
     * any missing value hides both the heart and the tooltip.
     */
    private fun bindFavorites(header: ContentFeedScreen.Header.Logo) {
        val hideFavorites = {
            staticHeader.findViewById<TextView>(R.id.tooltip).gone()
            staticHeader.findViewById<ImageView>(R.id.favoriteButton).gone()
        }
        header.favoritedBrand?.let { brand ->
            brand.brandId?.let { id ->
                brand.brandName?.let { name ->
                    staticHeader.findViewById<ImageView>(R.id.favoriteButton).setOnClickListener {
                        val tooltip = staticHeader.findViewById<TextView>(R.id.tooltip)

                        // A visible tooltip fades to transparent over 300 ms; a hidden one has its
                        // alpha set to 0, so it stays transparent if it is shown later.
                        if (tooltip.isVisible) {
                            tooltip.animate()
                                .alpha(0f)
                                .setDuration(300)
                                .start()
                        } else {
                            tooltip.alpha = 0f
                        }

                        onFavoriteClicked?.invoke(id, name)
                    }
                } ?: hideFavorites()
            } ?: hideFavorites()
        } ?: hideFavorites()
    }

    /**
     * This function sets up LiveData observers for the favorites feature,
     * bound to the given viewLifecycleOwner.
     * */

    fun setupFavoritesObservers(
        favoritesViewModel: FavoritesViewModel,
        viewLifecycleOwner: LifecycleOwner,
    ) {
        // Each LiveData sends its latest value once the owner is active and stops delivering to
        // these observers when the owner is destroyed.
        favoritesViewModel.heartHighlighted.observe(viewLifecycleOwner, heartHighlightedObserver)
        favoritesViewModel.isHeartEnabled.observe(viewLifecycleOwner, isHeartEnabledObserver)
        favoritesViewModel.displayHeartLiveData.observe(viewLifecycleOwner, displayHeartObserver)
        favoritesViewModel.displayTooltipLiveData.observe(viewLifecycleOwner, displayTooltipObserver)
        favoritesViewModel.shouldAnimateHeart.observe(viewLifecycleOwner, shouldAnimateHeartObserver)
    }
}
