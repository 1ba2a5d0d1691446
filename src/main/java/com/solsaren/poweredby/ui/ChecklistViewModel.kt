/*
 * Runs the powered-by checklist and publishes its results as LiveData for the checklist screen.
 * The checklist is built on first use with a ThemeChecker over the application context, and each
 * run replaces the published list.
 */
package com.solsaren.poweredby.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.checklist.PoweredByChecklist
import com.solsaren.poweredby.checklist.ThemeChecker
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.StoreType

internal class ChecklistViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null when PoweredByDosh.getInstance() or its dependencies is null.
     */
    val store: StoreType<PoweredByAppState>? = PoweredByDosh.getInstance()?.dependencies?.store

    private val checklist: PoweredByChecklist by lazy {
        val themeChecker = ThemeChecker(getApplication<Application>())
        PoweredByChecklist(themeChecker = themeChecker)
    }

    private val _checks = MutableLiveData<List<Check>>()
    val checks: LiveData<List<Check>> = _checks

    fun runChecks() {
        // Uses setValue, so the callback must arrive on the main thread.
        checklist.runChecks { _checks.value = it }
    }
}
