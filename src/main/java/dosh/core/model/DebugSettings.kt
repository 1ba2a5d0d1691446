/*
 * A single flag saying whether debug settings are enabled.
 */
package dosh.core.model

data class DebugSettings(val enabled: Boolean)
