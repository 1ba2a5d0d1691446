package dosh.core.arch.utils

/**
 * Flags the library keeps across launches.
 */
interface IGlobalPreferences {
    fun get(key: String, default: Boolean): Boolean
    fun save(key: String, value: Boolean)
}
