package com.solsaren.poweredby.ui.utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.manager.SupportRequestManagerFragment
import dosh.core.extensions.secondLastOrNull

inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction): Int {
    // commit() returns the back stack entry id, or a negative value when not added to the back
    // stack.
    return beginTransaction().func().commit()
}

/**
 * Retrieves the last added [Fragment] to the back stack.
 *
 * @return null if the receiver has no Fragments added or no fragment is on back stack
 */
fun FragmentManager.lastFragmentOrNullInBackStack(): Fragment? =
    if (backStackEntryCount > 0) {
        // Assumes the back stack entry name equals the fragment's tag; otherwise the lookup yields
        // null.
        val topFragmentTag = getBackStackEntryAt(backStackEntryCount - 1).name
        findFragmentByTag(topFragmentTag)
    } else {
        null
    }

fun FragmentManager.getCurrentNavigationFragment(): Fragment? =
    primaryNavigationFragment
        ?.childFragmentManager
        ?.fragments
        ?.filterNot { it is SupportRequestManagerFragment }
        ?.lastOrNull()

fun FragmentManager.getPreviousFragment(): Fragment? =
    primaryNavigationFragment
        ?.childFragmentManager
        ?.fragments
        ?.filterNot { it is SupportRequestManagerFragment }
        ?.secondLastOrNull()

fun FragmentManager.popCurrentNavigationFragment() {
    // Pops the nested child stack, not this manager's own stack.
    primaryNavigationFragment?.childFragmentManager?.popBackStack()
}

/**
 * Adds a [FragmentManager.OnBackStackChangedListener], which will notify whenever any of the backstack changes.
 * This extension is to abstract away the inspection of the backstack, with the specific [destinationFragment]
 * and [containerId]. When no fragment is found for the containerId or the fragments no longer contain
 * the destinationFragment, the listener is removed and [callback] is invoked.
 */
fun FragmentManager.addReturnCallback(destinationFragment: Fragment, @IdRes containerId: Int, callback: () -> Unit) {
    addOnBackStackChangedListener(
        object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                val currentFragment = findFragmentById(containerId)
                // Stays registered while the container holds a fragment and the destination is
                // still added.
                if (currentFragment !== null && fragments.contains(destinationFragment)) { return }

                // Removed before the callback so the callback runs at most once.
                removeOnBackStackChangedListener(this)
                callback()
            }
        }
    )
}
