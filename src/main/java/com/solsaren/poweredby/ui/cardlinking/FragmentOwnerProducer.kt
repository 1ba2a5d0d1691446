/*
 * Callable that always returns the fragment it was constructed with.
 */
package com.solsaren.poweredby.ui.cardlinking

import androidx.fragment.app.Fragment

internal class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment = fragment
}
