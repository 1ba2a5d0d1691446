/*
 * Mirrors the process lifecycle into LifecycleMonitorStore: once register() adds the observer to
 * ProcessLifecycleOwner, ON_START sets the store to FOREGROUND and ON_STOP to BACKGROUND, and
 * other events leave it as it is.
 */
package dosh.core.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import dosh.core.monitors.LifecycleMonitorStore

/**
 * Writes the app's foreground/background changes into [store]. [register] must run on the main
 * thread.
 */
class ApplicationLifeCycleObserver(private val store: LifecycleMonitorStore) : LifecycleEventObserver {

    /**
     * ProcessLifecycleOwner sends ON_STOP only after a short delay once the last activity stops,
     * so a rotation does not flip the state.
     */
    fun register() = ProcessLifecycleOwner.get().lifecycle.addObserver(this)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> store.state = LifecycleMonitorStore.State.FOREGROUND
            Lifecycle.Event.ON_STOP -> store.state = LifecycleMonitorStore.State.BACKGROUND
            else -> noOp()
        }
    }
}
