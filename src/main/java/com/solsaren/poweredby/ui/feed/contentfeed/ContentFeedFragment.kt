/*
 * Hosts a content feed screen made of a collapsing header above a child FeedFragment. It reads a
 * content-feed deep link from the arguments, passes it to two view models in onCreate, and adds
 * the child feed once per view hierarchy. Each header emission from the view model creates or
 * reuses a header wrapper, binds it, wires window insets and resizes the feed's
 * error/empty/loading area. Each action-card emission shows or hides a bottom card and sets the
 * feed's bottom padding from the card's height. The app bar offset and status bar state are saved
 * and restored across pause/resume, and the enter animation can switch the status bar for the logo
 * header.
 */
package com.solsaren.poweredby.ui.feed.contentfeed

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.ActionCardView
import com.solsaren.poweredby.ui.common.RoundCornerConstraintLayout
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.favorites.FavoritesViewModel
import com.solsaren.poweredby.ui.feed.FeedFragment
import com.solsaren.poweredby.ui.feed.contentfeed.view.ContentFeedHeaderBanner
import com.solsaren.poweredby.ui.feed.contentfeed.view.ContentFeedHeaderBasic
import com.solsaren.poweredby.ui.feed.contentfeed.view.ContentFeedHeaderLogo
import com.solsaren.poweredby.ui.feed.contentfeed.view.ContentFeedHeaderWrapper
import com.solsaren.poweredby.ui.feed.contentfeed.view.ContentHeaderTitleView
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.utils.WindowInsetsHelper
import com.solsaren.poweredby.utils.SystemUiHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import dosh.core.DoshAnimation
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.feed.ContentFeedScreen
import dosh.core.redux.action.FavoriteAction
import kotlin.math.max

/**
 * The factory builds both view models below, so callers decide how they are constructed;
 * subclasses can override the header defaults declared as open properties.
 */
open class ContentFeedFragment(
    private val viewModelFactory: ViewModelProvider.Factory,
) : Fragment(R.layout.dosh_content_feed_layout) {

    private val viewModel: ContentFeedViewModel by viewModels { viewModelFactory }

    internal val favoritesViewModel: FavoritesViewModel by viewModels { viewModelFactory }

    /**
     * Resolved on first access, which is onCreate; it throws if there are no arguments or if the
     * deep link is not the ContentFeed variant.
     */
    private val deepLink: DeepLinkAction.FeedNavigation.ContentFeed by lazy {
        arguments?.let {
            ContentFeedFragmentArgs.fromBundle(it).deepLink as? DeepLinkAction.FeedNavigation.ContentFeed
        } ?: throw IllegalStateException("ContentFeedFragment requires a feed action")
    }

    internal val insetsHelper: WindowInsetsHelper by lazy { WindowInsetsHelper() }

    /**
     * Lazy caches whatever the first access returns, so if no activity is attached then it stays
     * null for the fragment's life and every status bar call is skipped.
     */
    internal val systemUiHelper: SystemUiHelper? by lazy {
        activity?.window?.let { SystemUiHelper(window = it) }
    }

    /**
     * Null before the first header emission and after onDestroyView; a null value makes the next
     * emission build a fresh wrapper. Its concrete type also decides the status bar handling in
     * onCreateAnimation.
     */
    internal var headerWrapper: ContentFeedHeaderWrapper<out ContentFeedScreen.Header>? = null

    /**
     * Records the last offset the app bar reported, for example -200 when collapsed by 200 px and
     * 0 when fully expanded.
     */
    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        appBarLayoutOffset = verticalOffset
    }

    /**
     * Outlives pause and view recreation because it is a fragment field, so onResume can restore
     * the collapsed position.
     */
    private var appBarLayoutOffset: Int = 0

    /**
     * Only the Basic header receives this flag.
     */
    protected open val defaultRounderCorners = true

    /**
     * Only the Logo header changes this, setting it to true when there is no hero, and it is
     * passed as the icon setting whenever the status bar is made transparent.
     */
    internal var defaultDarkIcons = false

    @LayoutRes
    protected open val logoHeaderLayoutRes = R.layout.dosh_content_feed_header_logo_diagonal

    @DrawableRes
    protected open val logoHeaderBackButtonRes = R.drawable.dosh_arrow_back

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models get the same deep link, and reading it here is what triggers the
        // missing-argument exception early.
        favoritesViewModel.onStart(deepLink)
        viewModel.onCreate(deepLink)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered on each new view because the AppBarLayout is recreated with the view; the old
        // one goes away with the old view.
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(offsetChangedListener)

        // After a configuration change the child fragment manager restores the feed itself, so the
        // tag check keeps a second FeedFragment from being added.
        if (childFragmentManager.findFragmentByTag(FEED_TAG) == null) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.feedFragmentContainer,
                    FeedFragment::class.java,
                    FeedFragment.buildArguments(deepLink, bottomPadding = 20.dp, allowPullToRefresh = false),
                    FEED_TAG
                )
                .commitNow()
        }

        observeViewModel(view)
    }

    override fun onResume() {
        super.onResume()
        // Paired with restoreOriginalStatusBar in onPause, so this screen's status bar look
        // applies only while it is resumed.
        systemUiHelper?.restoreCurrentStatusBar(animated = true)

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).run {
            (layoutParams as? CoordinatorLayout.LayoutParams?)?.let { layoutParams ->
                layoutParams.behavior = AppBarLayout.Behavior().apply {
                    topAndBottomOffset = appBarLayoutOffset
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        systemUiHelper?.restoreOriginalStatusBar(animated = true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The wrapper holds views from the destroyed hierarchy; dropping it forces a rebuild
        // against the new views.
        headerWrapper = null
    }

    private fun observeViewModel(view: View) {
        viewModel.headerLiveData.observe(viewLifecycleOwner, { headerData ->
            val activity = activity ?: return@observe
            var createdWrapper = false
            var hadPreviousHeader = false

            if (headerData.headerTypeChanged) {
                // The header type changed: tear down the views and the wrapper of the previous header.
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).removeAllViews()
                requireView().findViewById<FrameLayout>(R.id.topView).removeAllViews()
                // Remembered so the status bar is reset only when one header replaces another, not
                // on the first header.
                hadPreviousHeader = headerWrapper != null
                headerWrapper?.let {
                    it.clear(
                        requireView().findViewById(R.id.appBarLayout),
                        requireView().findViewById(R.id.collapsingToolbarLayout),
                        requireView().findViewById(R.id.topView),
                    )
                }
                headerWrapper = null
            }

            // True on the first emission, after a header type change, and after the view was
            // recreated; otherwise the existing wrapper is reused and only rebound.
            if (headerWrapper == null) {
                createdWrapper = true

                headerWrapper = when (headerData.header) {
                    is ContentFeedScreen.Header.Basic -> {
                        ContentFeedHeaderBasic(defaultRounderCorners).apply {
                            create(
                                activity,
                                requireView().findViewById(R.id.collapsingToolbarLayout),
                                requireView().findViewById(R.id.topView)
                            )
                        }
                    }
                    is ContentFeedScreen.Header.Banner -> {
                        ContentFeedHeaderBanner().apply {
                            create(
                                activity,
                                requireView().findViewById(R.id.collapsingToolbarLayout),
                                requireView().findViewById(R.id.topView)
                            )
                        }
                    }
                    is ContentFeedScreen.Header.Logo -> {
                        defaultDarkIcons = headerData.header.hero == null
                        ContentFeedHeaderLogo(
                            layoutResId = logoHeaderLayoutRes,
                            backButtonResId = logoHeaderBackButtonRes,
                            containsBanner = headerData.header.hero != null
                        ).also {
                            it.create(
                                activity,
                                requireView().findViewById(R.id.collapsingToolbarLayout),
                                requireView().findViewById(R.id.topView),
                                systemUiHelper
                            )
                            // Heart taps on the logo header are always reported with the
                            // BRAND_FAVORITES source.
                            it.onFavoriteClicked = { brandId, brandName ->
                                favoritesViewModel.onHeartSelected(
                                    FavoriteAction.BrandFavoritedSource.BRAND_FAVORITES,
                                    brandId,
                                    brandName
                                )
                            }
                            // The observers are tied to the view lifecycle, so they stop when the
                            // view is destroyed.
                            it.setupFavoritesObservers(favoritesViewModel, viewLifecycleOwner)
                        }
                    }
                    is ContentFeedScreen.Header.TitleView -> {
                        // Link taps in the title view go through the Voyage singleton; if it has
                        // no instance, the tap does nothing.
                        ContentHeaderTitleView(headerData.programName) { urlAction ->
                            Voyage.instance?.setSailTo(Destination.DeepLink(urlAction))
                        }.apply {
                            create(
                                activity,
                                requireView().findViewById(R.id.collapsingToolbarLayout),
                                requireView().findViewById(R.id.topView)
                            )
                        }
                    }
                }
            }

            if (hadPreviousHeader) {
                systemUiHelper?.setStatusBarColor(Color.TRANSPARENT, defaultDarkIcons)
            }

            // Binding runs on every emission, so a reused wrapper still shows the newest header
            // data.
            headerWrapper?.bind(
                headerData.header,
                activity,
                requireView().findViewById(R.id.appBarLayout),
                requireView().findViewById(R.id.collapsingToolbarLayout),
                requireView().findViewById(R.id.topView),
            )

            // A null wrapper counts as false, so round corners are hidden.
            requireView().findViewById<RoundCornerConstraintLayout>(R.id.roundCornerConstraintLayout)
                .setShowRoundCorners(headerWrapper?.showRoundCorners() == true)

            // Insets are wired only for a newly created wrapper; the listener reads headerWrapper
            // when it fires, so it always reaches the current wrapper.
            if (createdWrapper) {
                insetsHelper.apply {
                    topViewForInsets = headerWrapper?.viewForTopInsets()
                    listener = (object : WindowInsetsHelper.InsetsSetListener {
                        override fun onInsetsSet(view: View) {
                            insetsHelper.lastInsets?.let {
                                headerWrapper?.onInsetsSet(it)
                            }
                        }
                    })
                    handleInsets(view, includeBottomInsets = false)
                }
            }

            // Runs after every header emission because the header's reserved height may have
            // changed.
            adjustFeedFragmentContentHeight()
        })

        viewModel.actionCardLiveData.observe(viewLifecycleOwner, { actionCard ->
            if (actionCard == null) {
                // The null-safe call means a layout without the card view simply ignores action
                // cards.
                requireView().findViewById<ActionCardView>(R.id.contentFeedActionCardView)?.gone()
                return@observe
            }

            requireView().findViewById<ActionCardView>(R.id.contentFeedActionCardView)?.let { actionCardView ->
                actionCardView.setTitleText(actionCard.title)
                actionCardView.setTitleIcon(actionCard.titleIconBase64)
                actionCardView.setBodyText(actionCard.body)
                actionCardView.setPrimaryActionButton(actionCard.primaryActionButton) { urlAction ->
                    Voyage.instance?.setSailTo(Destination.DeepLink(urlAction))
                }
                actionCardView.setSecondaryActionButton(actionCard.secondaryActionButton) { urlAction ->
                    Voyage.instance?.setSailTo(Destination.DeepLink(urlAction))
                }
                actionCardView.visible()
                // When the card is already laid out with no pending layout, its measuredHeight is
                // current and is used at once; for a 180 px card the feed gets 180 +
                // PADDING_BOTTOM_EXTRA of bottom padding.
                if (ViewCompat.isLaidOut(actionCardView) && !actionCardView.isLayoutRequested) {
                    feedFragment?.updateFeedBottomPadding(actionCardView.measuredHeight + FeedFragment.PADDING_BOTTOM_EXTRA)
                } else {
                    // Otherwise the padding waits for the next layout pass, when the new height is
                    // known.
                    actionCardView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // Removed first so the padding is set once per emission and listeners
                            // do not pile up across emissions.
                            v.removeOnLayoutChangeListener(this)
                            feedFragment?.updateFeedBottomPadding(v.measuredHeight + FeedFragment.PADDING_BOTTOM_EXTRA)
                        }
                    })
                }
            }
        })
    }

    internal fun adjustFeedFragmentContentHeight() {
        // Waits until the window content view is measured before sizing the feed's placeholder views.
        activity?.window?.findViewById<View>(Window.ID_ANDROID_CONTENT)?.apply {
            // One-shot pre-draw listener: by then the content view has its final height for this
            // frame.
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    this@apply.viewTreeObserver.removeOnPreDrawListener(this)
                    val windowHeight = this@apply.height
                    // Nothing is resized until the header reports a reserved height and insets
                    // have been received.
                    headerWrapper?.reservedHeight?.let { reservedHeight ->
                        insetsHelper.lastInsets?.let { windowInsets ->
                            WindowInsetsCompat.toWindowInsetsCompat(windowInsets).apply {
                                val bottomInsets = systemWindowInsetBottom
                                // Keeps the error/empty/loading views within the area not covered by the
                                // header or the bottom insets, with a minimum height.
                                val height = max(300.dp, windowHeight - bottomInsets - reservedHeight)
                                feedFragment?.preferredErrorEmptyLoadingHeight = height
                            }
                        }
                    }

                    // Returning true lets the current frame draw.
                    return true
                }
            })
        }
    }

    /**
     * Looked up on each access; it is null before the child is added or if the tag holds another
     * type.
     */
    internal val feedFragment: FeedFragment?
        get() = childFragmentManager.findFragmentByTag(FEED_TAG) as? FeedFragment

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Falls back to loading nextAnim itself when the superclass supplies nothing; a zero
        // resource means there is no animation.
        val anim = super.onCreateAnimation(transit, enter, nextAnim) ?: nextAnim.takeIf { it != 0 }?.let {
            AnimationUtils.loadAnimation(activity, nextAnim)
        }
        // Exit animations are returned unchanged, with no status bar work.
        if (!enter) {
            return anim
        }
        // Only the logo header entering with the slide-in-right animation gets its status bar
        // changed here.
        if (headerWrapper is ContentFeedHeaderLogo
            && nextAnim == DoshAnimation.SLIDE_IN_RIGHT_OUT_LEFT.enter
        ) {
            if (anim != null) {
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        // Waiting for the end of the slide keeps the transparent bar from
                        // appearing before the screen is in place.
                        systemUiHelper?.setStatusBarColor(Color.TRANSPARENT, defaultDarkIcons, animated = true)
                    }

                    override fun onAnimationStart(animation: Animation) {
                        // no op
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                        // no op
                    }
                })
            } else {
                // Without an animation object the change happens at once, using the helper's
                // default icon setting rather than defaultDarkIcons.
                systemUiHelper?.setStatusBarColor(Color.TRANSPARENT)
            }
        }
        return anim
    }

    companion object {
        /**
         * The same tag is used to add the child feed and to find it again, including after the
         * fragment is restored.
         */
        private const val FEED_TAG = "contentFeed"
    }
}
