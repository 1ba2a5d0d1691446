package dosh.core

/**
 * The callback names the host app said it handles.
 */
object SupportedCallbacksManager {
    private var supportedCallbacks: Set<String> = emptySet()

    fun setSupportedCallbacks(names: List<String>) {
        supportedCallbacks = names.toSet()
    }

    fun isSdkCallbackSupported(name: String): Boolean = name in supportedCallbacks
}
