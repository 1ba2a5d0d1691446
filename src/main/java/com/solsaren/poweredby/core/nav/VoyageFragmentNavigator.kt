package com.solsaren.poweredby.core.nav

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * The fragment navigator of the nav host; it takes the "fragment" name so the graph's fragment
 * destinations go through it. A fragment marked [RequiresAddTransaction] (a modal) is added over the
 * current one, which stays beneath it, instead of replacing it.
 */
@Navigator.Name("fragment")
class VoyageFragmentNavigator(
    private val context: Context,
    private val manager: FragmentManager,
    private val containerId: Int
) : FragmentNavigator(context, manager, containerId) {

    override fun navigate(entries: List<NavBackStackEntry>, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?) {
        entries.forEach { entry ->
            val className = (entry.destination as Destination).className
            if (!RequiresAddTransaction::class.java.isAssignableFrom(Class.forName(className, false, context.classLoader))) {
                return@forEach super.navigate(listOf(entry), navOptions, navigatorExtras)
            }
            val fragment = manager.fragmentFactory.instantiate(context.classLoader, className)
            fragment.arguments = entry.arguments
            manager.beginTransaction().apply {
                navOptions?.let { setCustomAnimations(maxOf(it.enterAnim, 0), maxOf(it.exitAnim, 0), maxOf(it.popEnterAnim, 0), maxOf(it.popExitAnim, 0)) }
                add(containerId, fragment, entry.id)
                setPrimaryNavigationFragment(fragment)
                addToBackStack(entry.id)
                setReorderingAllowed(true)
            }.commit()
            state.push(entry)
        }
    }
}
