/*
 * Shows a list of offers inside a ConstraintLayout, driven by two view models taken from the
 * PoweredByDosh view model factory. Each constructor inflates the layout and calls initialize,
 * which subscribes to the offers UI model and to toasts, and then waits until the view has a
 * measured width. With that width it sizes the renderer, logs the widget as initialized and loads
 * offers for the configured widget ID. Offer activation, deep links, retry and empty-state clicks
 * flow from the adapter and renderer through one shared listener back into the view model or into
 * PoweredByDosh. A style and ID must be set, from XML attributes or setConfiguration, before the
 * first layout pass, or the style and widgetId getters throw.
 */
package com.solsaren.poweredby.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.ui.PoweredByUiOptions
import com.solsaren.poweredby.ui.toast.ToastManagerFactory
import com.solsaren.poweredby.ui.toast.ToastViewModel
import dosh.core.deeplink.DeepLinkAction
import dosh.core.log.DoshLogger
import dosh.core.model.OfferItemActivationDetails
import dosh.core.model.Toast
import dosh.core.model.UrlAction
import dosh.core.model.uriWithPoweredByDoshScheme
import dosh.core.model.toast.ToastInfo

class OffersWidget : ConstraintLayout {

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.dosh_offers_widget, this)
        initialize()
    }

    /**
     * XML constructor: attributes are read after initialize, which is fine because initialize
     * reads style only after a layout pass.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.dosh_offers_widget, this)
        initialize()
        buildConfiguration(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.dosh_offers_widget, this)
        initialize()
        buildConfiguration(context, attrs)
    }

    private var offersWidgetConfiguration: OffersWidgetConfiguration? = null
    /**
     * First accessed from initialize during construction, so building the widget before
     * PoweredByDosh has an instance with a view model factory throws at once.
     */
    private val offersWidgetViewModel by lazy {
        getPoweredByDosh()?.dependencies?.viewModelFactory?.let {
            OffersWidgetViewModelProvider(
                context,
                it
            ).provideViewModel<OffersWidgetViewModel>()
        } ?: throw IllegalStateException("Ensure PoweredByDosh is initialized before rendering OffersWidget")
    }
    private val toastViewModel by lazy {
        getPoweredByDosh()?.dependencies?.viewModelFactory?.let {
            OffersWidgetViewModelProvider(
                context,
                it
            ).provideViewModel<ToastViewModel>()
        } ?: throw IllegalStateException("Ensure PoweredByDosh is initialized before rendering OffersWidget")
    }

    /**
     * One listener instance is handed to both the adapter and the renderer, so item and
     * state-button events all end up here.
     */
    private val offerWidgetListener = object : OfferWidgetListener {

        override fun onOfferActivationStarted(offerItemActivationDetails: OfferItemActivationDetails) {
            offersWidgetViewModel.onOfferActivation(offerItemActivationDetails)
        }

        override fun onDeepLinkTriggered(urlAction: UrlAction) {
            // NoOp actions are dropped before any URI conversion or Activity lookup.
            if (urlAction.deepLinkAction is DeepLinkAction.NoOp) return

            // Nothing happens if the URI or DoshDeepLink conversion yields null, or if the context
            // is not an Activity. Navigation uses the default feed title and whatever animations
            // are configured.
            urlAction.uriWithPoweredByDoshScheme?.let(DoshDeepLink::from)?.let { doshDeepLink ->
                val uiOptions = PoweredByUiOptions(
                    feedTitle = context.getString(R.string.dosh_default_feed_title),
                    enterAnimationId = offersWidgetConfiguration?.enterAnimationId,
                    exitAnimationId = offersWidgetConfiguration?.exitAnimationId
                )
                (context as? Activity)?.let { activity ->
                    PoweredByDosh.getInstance()?.handleDeepLink(
                        activity,
                        doshDeepLink,
                        uiOptions
                    )
                }
            }
        }

        override fun onTryAgainClicked(throwable: Throwable?) {
            // The throwable is ignored; a retry is simply a fresh load of the same widget ID.
            offersWidgetViewModel.onTryAgain(widgetId)
        }

        override fun onEmptyStateButtonClick() {
            presentWidgetAlert()
        }
    }

    /**
     * Replaces any configuration built from XML attributes. It must run before the first layout
     * pass, because style and widgetId are read there.
     */
    fun setConfiguration(offersWidgetConfiguration: DoshOffersWidgetConfiguration) {
        if (!offersWidgetConfiguration.isInvalid) {
            this.offersWidgetConfiguration = offersWidgetConfiguration.toInternalConfig()
        } else {
            throw IllegalStateException("Provided WidgetConfiguration is invalid. Please check a Style is provided")
        }
    }

    /**
     * Builds a configuration only when the style attribute matches a known Style; otherwise any
     * configuration already set is kept.
     */
    private fun buildConfiguration(context: Context, attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.OffersWidget,
            0, 0
        )
        try {
            // -1 marks a missing attribute. For example, an unset enter animation yields -1, which
            // takeIf turns into null, so no custom animation is passed on.
            val enterAnimation = typedArray.getResourceId(
                R.styleable.OffersWidget_dosh_widgetNavEnterAnimation,
                -1
            ).takeIf { it != -1 }
            val exitAnimation = typedArray.getResourceId(
                R.styleable.OffersWidget_dosh_widgetNavExitAnimation,
                -1
            ).takeIf { it != -1 }

            // Any value that matches no Style's attrValue, including the -1 default for a missing
            // attribute, maps to null.
            val style = when (typedArray.getInteger(R.styleable.OffersWidget_dosh_widgetStyle, -1)) {
                Style.Grid.attrValue -> Style.Grid
                Style.VerticalList.attrValue -> Style.VerticalList
                Style.HorizontalList.attrValue -> Style.HorizontalList
                else -> null
            }

            if (style != null) {
                offersWidgetConfiguration =
                    OffersWidgetConfiguration(
                        style = style,
                        enterAnimationId = enterAnimation,
                        exitAnimationId = exitAnimation
                    )
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if parsing throws.
            typedArray.recycle()
        }
    }

    /**
     * Built on first use (adjustUiFor or render), and at that moment it reads style for the
     * adapter. A later style change does not reach an adapter that already exists.
     */
    private val widgetRenderer by lazy {
        OffersWidgetRenderer(
            offersAdapter = OffersWidgetAdapter(style, offerWidgetListener),
            offersLoadingView = findViewById(R.id.offersLoadingView),
            offersRecyclerView = findViewById(R.id.offersRecyclerView),
            offersButton = findViewById(R.id.offersButton),
            offersLayer = findViewById(R.id.offersLayer),
            emptyTitleTextView = findViewById(R.id.emptyTitleTextView),
            emptyBodyTextView = findViewById(R.id.emptyBodyTextView),
            emptyButton = findViewById(R.id.emptyButton),
            emptyLayer = findViewById(R.id.emptyLayer),
            errorLogoImageView = findViewById(R.id.errorLogoImageView),
            errorTitleTextView = findViewById(R.id.errorTitleTextView),
            errorBodyTextView = findViewById(R.id.errorBodyTextView),
            errorButton = findViewById(R.id.errorButton),
            errorLayer = findViewById(R.id.errorLayer),
            offerWidgetListener = offerWidgetListener
        )
    }

    private fun presentWidgetAlert() {
        // Alerts appear only for AppCompatActivity hosts with a configuration set; otherwise the
        // click does nothing.
        if (context is AppCompatActivity) {
            val currentContext = context as AppCompatActivity
            offersWidgetConfiguration?.let { offersWidgetConfiguration ->
                PoweredByDosh.getInstance()?.presentWidgetAlert(offersWidgetConfiguration.toExternalConfig(), currentContext)
            }
        }
    }

    /**
     * Called from every constructor right after inflate, so the findViewById lookups in
     * widgetRenderer can find the inflated children.
     */
    private fun initialize() {
        offersWidgetViewModel.uiModel.observe(context.lifecycleOwner,
            object : Observer<OffersWidgetUiModel> {
                override fun onChanged(newUiModel: OffersWidgetUiModel) {
                    // Ends any transition still running before a new 175 ms AutoTransition starts,
                    // so quick successive UI models do not stack animations.
                    TransitionManager.endTransitions(this@OffersWidget)
                    TransitionManager.beginDelayedTransition(
                        this@OffersWidget, AutoTransition().apply {
                            duration = 175
                        }
                    )
                    widgetRenderer.render(newUiModel)
                }
            })
        toastViewModel.toastLiveData.observe(context.lifecycleOwner, object : Observer<Toast?> {
            override fun onChanged(toast: Toast?) {
                toast?.let {
                    // Tells the view model the toast was handled before it is displayed. If no
                    // toast manager is found for the root view, the toast is dropped.
                    toastViewModel.onToastShown()
                    ToastManagerFactory.getToastManager(rootView)?.showToast(
                        ToastInfo(toast.title, toast.message, toast.duration, toast.theme)
                    )
                }
            }
        })

        // If the view is already laid out with no layout pending, width is valid now; otherwise
        // setup waits for the first layout change.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            WidgetMeasurementHelper(context, width).calculateWidgetViewBounds()
                .let { widgetRenderer.adjustUiFor(style, it) }

            // Ensure the widget is set with wrap_content as the height
            val params = layoutParams
            // Only a warning is logged: a missing or non-wrap_content height does not stop
            // loading.
            if (params == null || params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                DoshLogger.w("Widget height is not set to wrap_content. Please update to ensure correct item rendering.")
            }
            // Tracking is logged before loading, and both happen only after adjustUiFor has sized
            // the items for the measured width.
            offersWidgetViewModel.trackWidgetInitialized(widgetId, style)
            offersWidgetViewModel.loadOffers(widgetId)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the measure-track-load sequence runs once, not on every
                    // later layout change.
                    view.removeOnLayoutChangeListener(this)
                    WidgetMeasurementHelper(context, width).calculateWidgetViewBounds()
                        .let { widgetRenderer.adjustUiFor(style, it) }

                    // Ensure the widget is set with wrap_content as the height
                    val params = layoutParams
                    if (params == null || params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        DoshLogger.w("Widget height is not set to wrap_content. Please update to ensure correct item rendering.")
                    }
                    offersWidgetViewModel.trackWidgetInitialized(widgetId, style)
                    offersWidgetViewModel.loadOffers(widgetId)
                }
            })
        }
    }

    /**
     * Computed on every read, not cached; it throws when no configuration or style has been set
     * yet.
     */
    private val style: Style get() = offersWidgetConfiguration?.style
        ?: throw IllegalStateException("Ensure a widget Style has been set")

    /**
     * Throws like style does, so retry and load calls fail if the configuration has no ID.
     */
    private val widgetId get() = offersWidgetConfiguration?.id
        ?: throw IllegalStateException("Ensure a widget ID has been set")

    private fun getPoweredByDosh(): PoweredByDosh? = PoweredByDosh.getInstance()
}
