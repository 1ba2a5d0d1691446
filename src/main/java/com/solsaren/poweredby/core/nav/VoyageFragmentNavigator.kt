package com.solsaren.poweredby.core.nav

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * The fragment navigator of the nav host; it takes the "fragment" name so the graph's fragment
 * destinations go through it.
 */
@Navigator.Name("fragment")
class VoyageFragmentNavigator(
    context: Context,
    manager: FragmentManager,
    containerId: Int
) : FragmentNavigator(context, manager, containerId)
