/*
 * Tracks whether the watched SDK activities are idle, launched or dismissed, keeps that state in
 * private shared preferences and reports launch and dismiss events to the analytics service.
 * Construction registers the tracker for the lifecycle callbacks of every activity. Callers report
 * launches through onLaunch, and destroying a watched activity outside a configuration change
 * moves a launched state to dismissed. Every transition goes through saveState, which updates the
 * in-memory state, sends the matching event and writes the preferences.
 */
package com.solsaren.poweredby.ui.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.ui.PoweredByChecklistActivity
import com.solsaren.poweredby.ui.PoweredByFeedActivity

import dosh.cae.CAEAnalyticsService
import dosh.core.utils.noOp

internal class PoweredBySDKLifeCycleTracker(
    private val application: Application,
    private val caeAnalyticsService: CAEAnalyticsService
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val PREFS_FILE_NAME = "powered-by-sdk-lifecycle-tracker"
        private const val KEY_STATE = "state"
        private const val KEY_EXPERIENCE = "experience"
        private const val STATE_IDLE = "idle"
        private const val STATE_LAUNCHED = "launched"
        private const val STATE_DISMISSED = "dismissed"

        /**
         * Matched against each activity's simple class name, so an activity in any package with
         * one of these simple names also counts as watched.
         */
        private val ACTIVITIES_TO_WATCH = listOf(
            PoweredByFeedActivity::class.java.simpleName,
            PoweredByChecklistActivity::class.java.simpleName
        )
    }

    /**
     * Whether one of the watched SDK activities has been started.
     */
    private var watchedActivitiesCreated = false
    /**
     * onLaunch and onDismiss check this before any transition, and only saveState and restoreState
     * write it.
     */
    private var currentState: PoweredByLifecycleState = PoweredByLifecycleState.Idle

    private val sharedPreferences
        get() = application.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)

    init {
        application.registerActivityLifecycleCallbacks(this)
        // The watched flag is still false at this point, so this always sets Idle, whatever was
        // persisted.
        restoreState()
    }

    fun onLaunch(experience: String, deepLink: DoshDeepLink? = null) {
        // Only Idle or Dismissed lead to a launch. A second call while Launched is ignored, so
        // repeated launches record one launch event until a dismiss.
        when (currentState) {
            is PoweredByLifecycleState.Idle,
            is PoweredByLifecycleState.Dismissed -> {
                val launchedState = PoweredByLifecycleState.Launched(experience)
                saveState(launchedState, deepLink?.uri?.toString())
            }
            else -> Unit
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        noOp()
    }

    override fun onActivityStarted(activity: Activity) {
        // Our watched activities are now visible to the user
        if (!watchedActivitiesCreated && activity.javaClass.simpleName in ACTIVITIES_TO_WATCH) {
            // The flag is set before restoring because restoreState ignores the preferences while
            // it is false. Later starts of watched activities skip the reload.
            watchedActivitiesCreated = true
            restoreState()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        noOp()
    }

    override fun onActivityPaused(activity: Activity) {
        noOp()
    }

    override fun onActivityStopped(activity: Activity) {
        noOp()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        noOp()
    }

    override fun onActivityDestroyed(activity: Activity) {
        val isWatchedActivity = activity.javaClass.simpleName in ACTIVITIES_TO_WATCH
        if (isWatchedActivity) {
            // A watched activity that is recreated for a rotation or another configuration change
            // is not treated as a dismissal.
            if (activity.isChangingConfigurations) {
                return
            }
            onDismiss()
        }
    }

    private fun onDismiss() {
        // Only Launched becomes Dismissed, and it keeps its experience. Idle or Dismissed make a
        // repeated destroy a no-op, so each launch yields at most one dismiss event.
        when (val state = currentState) {
            is PoweredByLifecycleState.Launched -> {
                val dismissedState = PoweredByLifecycleState.Dismissed(state.experience)
                saveState(dismissedState)
            }
            else -> Unit
        }
    }

    private fun saveState(
        state: PoweredByLifecycleState,
        deepLinkUrl: String? = null
    ) {
        currentState = state
        val editor = sharedPreferences.edit()
        when (state) {
            is PoweredByLifecycleState.Launched -> {
                caeAnalyticsService.trackSDKLaunch(
                    experience = state.experience,
                    application = application,
                    deepLinkUrl = deepLinkUrl
                )
                editor.putString(KEY_STATE, STATE_LAUNCHED)
                editor.putString(KEY_EXPERIENCE, state.experience)
            }
            is PoweredByLifecycleState.Dismissed -> {
                caeAnalyticsService.trackSDKDismiss(state.experience)
                editor.putString(KEY_STATE, STATE_DISMISSED)
                editor.putString(KEY_EXPERIENCE, state.experience)
            }
            is PoweredByLifecycleState.Idle -> {
                editor.putString(KEY_STATE, STATE_IDLE)
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later restoreState reads the new values.
        editor.apply()
    }

    private fun restoreState() {
        val stateName = sharedPreferences.getString(KEY_STATE, null)
        val experience = sharedPreferences.getString(KEY_EXPERIENCE, null)
        // Both stored values must be present and the flag must be set. A stored idle or
        // unrecognised state string also ends as Idle.
        if (watchedActivitiesCreated && stateName != null && experience != null) {
            when {
                stateName == STATE_DISMISSED ->
                    currentState = PoweredByLifecycleState.Dismissed(experience)
                stateName == STATE_LAUNCHED ->
                    currentState = PoweredByLifecycleState.Launched(experience)
                else ->
                    currentState = PoweredByLifecycleState.Idle
            }
        } else {
            currentState = PoweredByLifecycleState.Idle
        }
    }

    private sealed class PoweredByLifecycleState {
        object Idle : PoweredByLifecycleState()
        data class Launched(val experience: String) : PoweredByLifecycleState()
        data class Dismissed(val experience: String) : PoweredByLifecycleState()
    }
}
