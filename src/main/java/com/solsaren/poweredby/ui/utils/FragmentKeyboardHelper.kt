package com.solsaren.poweredby.ui.utils

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solsaren.poweredby.ui.common.extensions.hideKeyboard

/**
 * Handles fragment layout changes and exposes method to close the keyboard.
 */
class FragmentKeyboardHelper(
    private val fragment: Fragment,
    private val keyboardListener: ((Boolean, Int) -> Unit)? = null
) : FragmentManager.FragmentLifecycleCallbacks() {
    /** Class of the observed fragment, used to match lifecycle callbacks.  */
    private val fragmentClass: Class<out Fragment> = fragment::class.java

    private var fragmentView: View? = null

    var isKeyboardVisible: Boolean = false
        private set

    /**
     * Only read by the layout listener, which is added just after this is assigned, so it is never
     * read uninitialized.
     */
    private lateinit var cachedInsets: WindowInsets

    /**
     * Multiple layout listeners could be fired off per Keyboard change. Tracks if the keyboard is already visible.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        fragmentView?.let { view ->
            val activity = view.context as? Activity
            activity?.let {
                //For fullscreen viewing we need to add the top, bottom status bar heights into the calculation of if the keyboard is visible
                val keyboardStatus = isKeyboardVisible(activity, cachedInsets)

                keyboardStatus?.let { (isVisible, keyboardHeight) ->
                    if (isKeyboardVisible != isVisible) {
                        isKeyboardVisible = isVisible
                        keyboardListener?.invoke(isKeyboardVisible, keyboardHeight)
                    }
                }
            }
        }
    }

    init {
        // Callbacks go on the parent's child manager, or on the activity's manager when there is
        // no parent fragment.
        (fragment.parentFragment?.childFragmentManager ?: fragment.activity?.supportFragmentManager)
            ?.registerFragmentLifecycleCallbacks(this, false)
    }

    override fun onFragmentViewCreated(fm: FragmentManager, fragment: Fragment, view: View, savedInstanceState: Bundle?) {
        // Matches by class, not instance, so any fragment of the same class in that manager
        // triggers this.
        if (fragmentClass == fragment::class.java) {
            onViewCreated(view)
        }
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, fragment: Fragment) {
        if (fragmentClass == fragment::class.java) {
            onViewDestroyed()
        }
    }

    /** Sets up keyboard listener.  */
    private fun onViewCreated(view: View) {
        fragmentView = view
        view.setOnApplyWindowInsetsListener { _, insets ->
            //capturing inset will allow us to check for visibility change later
            cachedInsets = insets
            // Only the first insets dispatch is cached; later inset changes are ignored.
            view.setOnApplyWindowInsetsListener(null)
            view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            insets
        }
    }

    /** Removes listener.   */
    private fun onViewDestroyed() {
        // Unregistering here means a view recreated later is no longer observed.
        (fragment.parentFragment?.childFragmentManager ?: fragment.activity?.supportFragmentManager)
            ?.unregisterFragmentLifecycleCallbacks(this)
        fragmentView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        fragmentView = null
    }

    fun hideKeyboard(): Boolean {
        // Does nothing and returns false while the keyboard is not considered visible.
        if (isKeyboardVisible) {
            fragment.hideKeyboard(fragmentView)
            return true
        }
        return false
    }
}
