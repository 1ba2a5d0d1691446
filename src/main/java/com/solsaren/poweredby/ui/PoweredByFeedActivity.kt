/*
 * Hosts the feed's navigation host and wires it to the shared PoweredByDosh instance, from which
 * it lazily takes the deep link converter, UI options and view model factory. In onCreate the
 * theme flag, system bar flags and enter animation are set up before super.onCreate; afterwards a
 * start destination is chosen from a deep link extra or the configured landing screen and passed
 * to Voyage. A broadcast receiver is registered in onCreate and unregistered in onDestroy, and
 * toast events from the view model are drawn over the root container. Back presses are offered to
 * a modal fragment before the default handling.
 */
package com.solsaren.poweredby.ui

import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.deeplink.DoshDeepLinkConverter
import com.solsaren.poweredby.ui.common.modals.ModalFragment
import com.solsaren.poweredby.ui.toast.ToastManagerFactory
import com.solsaren.poweredby.ui.toast.ToastViewModel
import dosh.core.log.DoshLogger
import dosh.core.model.UrlAction
import dosh.core.model.toast.ToastInfo

private const val NO_ANIMATION = 0
/**
 * Key under which callers put the deep link Uri as a parcelable extra; onCreate reads it to pick
 * the start destination.
 */
const val DOSH_DEEP_LINK_EXTRA = "dosh_deep_link_extra"

internal class PoweredByFeedActivity : AppCompatActivity(R.layout.activity_powered_by_feed) {

    private val poweredByDosh: PoweredByDosh? by lazy { PoweredByDosh.getInstance() }

    private val deepLinkConverter: DoshDeepLinkConverter? by lazy { poweredByDosh?.dependencies?.doshDeepLinkConverter }

    private val uiOptions: PoweredByUiOptions? by lazy { poweredByDosh?.dependencies?.fragmentFactory?.uiOptions }

    private val receiver: FinishFeedBroadcastReceiver by lazy { FinishFeedBroadcastReceiver(this) }

    /**
     * Read by getTheme, so it must be set before anything in onCreate asks for the theme.
     */
    private var usingOldTheme = false

    private val toastViewModel: ToastViewModel? by lazy {
        poweredByDosh?.dependencies?.viewModelFactory?.let {
            ViewModelProvider(
                viewModelStore,
                it
            ).get(ToastViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs first because adjustSystemUi reads theme, and getTheme only overlays
        // PoweredBy_Main once this flag is set.
        usingOldTheme = checkIfWeAreUsingOldTheme()
        adjustSystemUi()
        handleEnterAnimation()
        super.onCreate(savedInstanceState)
        adjustLandingScreen(
            intent.getParcelableExtra(DOSH_DEEP_LINK_EXTRA),
            uiOptions?.landingScreen
        )
        registerReceiver(receiver, FinishFeedBroadcastReceiver.buildIntentFilter())
        registerObservers()
    }

    /**
     * Observes toast events from the [ToastViewModel] and shows each one once.
     */
    private fun registerObservers() {
        // The observer is bound to this activity's lifecycle, and null values are skipped.
        toastViewModel?.toastLiveData?.observe(this, Observer {
            it?.let { data ->
                toastViewModel?.onToastShown()
                showToast(data)
            }
        })
    }

    fun showToast(event : dosh.core.model.Toast) {
        val toastRootContainer = findViewById<ConstraintLayout>(R.id.rootContainer)
        // The manager is looked up from the container's root view, so showToast and onDestroy
        // reach the same one.
        val toastManager = ToastManagerFactory.getToastManager(toastRootContainer.rootView)
        toastManager?.showToast(ToastInfo(event.title, event.message, event.duration, event.theme))
    }

    override fun finish() {
        // The exit transition is overridden right after super.finish, so it applies to this
        // closing activity.
        super.finish()
        handleExitAnimation()
    }

    override fun onDestroy() {
        val toastRootContainer = findViewById<ConstraintLayout>(R.id.rootContainer)
        val toastManager = ToastManagerFactory.getToastManager(toastRootContainer.rootView)
        toastManager?.clear()
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver)
    }

    override fun onBackPressed() {
        // The layout must contain poweredByNavHost or this throws. Only the current primary
        // navigation fragment is asked; if it is a ModalFragment that returns true, the press is
        // consumed, otherwise the default back handling runs.
        supportFragmentManager.findFragmentById(R.id.poweredByNavHost)!!
            .childFragmentManager
            .primaryNavigationFragment
            .run {
                if (this is ModalFragment) {
                    if (onBackPressed()) {
                        return
                    }
                }
            }

        super.onBackPressed()
    }

    /**
     * Lays the content out behind the system bars and, when the status bar color resolves to
     * transparent, switches the status bar to dark icons.
     */
    private fun adjustSystemUi() {
        val outValue = TypedValue()
        theme.resolveAttribute(android.R.attr.statusBarColor, outValue, true)
        window.decorView.systemUiVisibility =
            (window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE) or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (outValue.data == Color.TRANSPARENT) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun adjustLandingScreen(deepLink: Uri?, landingScreen: LandingScreen?) {
        // A deep link takes priority over landingScreen. If the converter is missing or convert
        // returns null, no destination is set, even when landingScreen is ACCOUNT_SUMMARY.
        val destination = if (deepLink != null) {
            deepLinkConverter
                ?.convert(deepLink)
                ?.let {
                    Destination.DeepLink(UrlAction(it, null), true)
                }
        } else {
            when (landingScreen) {
                LandingScreen.ACCOUNT_SUMMARY -> Destination.LaunchAccountSummary
                else -> null
            }
        }
        destination?.let {
            // When Voyage has no instance, the choice is dropped and the default start screen
            // stays.
            Voyage.getInstance()?.setSailTo(it)
        }
    }

    private fun handleEnterAnimation() {
        // With no enter animation configured, the system transition is left alone; otherwise the
        // incoming view uses it and the outgoing one gets no animation.
        if (uiOptions?.enterAnimationId != null) {
            overridePendingTransition(
                uiOptions?.enterAnimationId ?: NO_ANIMATION,
                NO_ANIMATION
            )
        }
    }

    private fun handleExitAnimation() {
        if (uiOptions?.exitAnimationId != null) {
            overridePendingTransition(
                NO_ANIMATION,
                uiOptions?.exitAnimationId ?: NO_ANIMATION
            )
        }
    }

    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        // applyStyle with force true overlays PoweredBy_Main on each call while the flag is set.
        if (usingOldTheme) {
            theme.applyStyle(R.style.PoweredBy_Main, true)
        }
        return theme
    }

    /**
     * Verifies that we are using the old theme based on the attributes and platform versions.
     * Returns true if we are using old theme, otherwise false.
     */
    private fun checkIfWeAreUsingOldTheme(): Boolean {
        // A fresh theme holding only PoweredBy_Main, so any attribute that resolves comes from
        // that style.
        val oldTheme = resources.newTheme().apply {
            applyStyle(R.style.PoweredBy_Main, true)
        }
        val outValue = TypedValue()
        val supportedAttributeList =
            mutableListOf(android.R.attr.statusBarColor, android.R.attr.navigationBarColor)

        // windowLightNavigationBar is only checked on API 27 and above; on older versions only the
        // two bar colors count.
        if (Build.VERSION.SDK_INT >= 27) {
            supportedAttributeList.add(android.R.attr.windowLightNavigationBar)
        }

        val isUsingOldTheme = supportedAttributeList.any { oldTheme.resolveAttribute(it, outValue, true) }
        if (isUsingOldTheme) {
            DoshLogger.w("PoweredBy.Main theme is being deprecated in favor of PoweredBy.Default.Main, please use the later")
        }
        return isUsingOldTheme
    }
}
