package dosh.core.monitors

/**
 * Whether the host app is in the foreground, as the process lifecycle last reported it.
 */
class LifecycleMonitorStore {
    enum class State { FOREGROUND, BACKGROUND }

    var state: State = State.BACKGROUND
}
