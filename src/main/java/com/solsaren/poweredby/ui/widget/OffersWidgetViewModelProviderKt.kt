/*
 * Returns the context as a LifecycleOwner, or else its wrapped base context one level down;
 * otherwise ClassCastException is thrown.
 */
@file:JvmName("OffersWidgetViewModelProviderKt")

package com.solsaren.poweredby.ui.widget

import android.content.Context
import android.content.ContextWrapper

import androidx.lifecycle.LifecycleOwner

internal val Context.lifecycleOwner: LifecycleOwner
    get() = try {
        this as LifecycleOwner
    } catch (exception: ClassCastException) {
        (this as ContextWrapper).baseContext as LifecycleOwner
    }
