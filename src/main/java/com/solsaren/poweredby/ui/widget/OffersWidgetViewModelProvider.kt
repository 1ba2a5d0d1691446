/*
 * Resolves a view model from the context, built by the given factory and scoped to the activity,
 * so widgets in one activity share one instance per type. Any other context throws
 * ClassCastException.
 */
package com.solsaren.poweredby.ui.widget

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

class OffersWidgetViewModelProvider(
    @JvmField val context: Context,
    @JvmField val factory: ViewModelProvider.Factory
) {

    /**
     * The reified T lets T::class.java serve as the key, so callers write only
     * provideViewModel<OffersWidgetViewModel>().
     */
    inline fun <reified T : ViewModel> provideViewModel(): T {

        return when (context) {

            is FragmentActivity -> {
                ViewModelProviders.of(context, factory).get(T::class.java)
            }

            is AppCompatActivity -> {
                ViewModelProviders.of(context, factory).get(T::class.java)
            }

            else -> {
                throw ClassCastException("Please ensure that the OffersWidget or ProgramEducation Context is a valid AppCompatActivity, FragmentActivity or Fragment")
            }
        }
    }
}
