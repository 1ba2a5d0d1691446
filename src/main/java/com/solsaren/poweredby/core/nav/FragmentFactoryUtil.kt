/*
 * Holds one process-wide, mutable, nullable factory reference, which is null until something
 * assigns it.
 */
package com.solsaren.poweredby.core.nav

import androidx.fragment.app.FragmentFactory

class FragmentFactoryUtil {
    companion object {
        var fragmentFactory: FragmentFactory? = null
    }
}
