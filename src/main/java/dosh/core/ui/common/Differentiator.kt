package dosh.core.ui.common

/**
 * A list row that tells list updates whether another row is the same item and shows the same.
 */
interface Differentiator {
    fun areItemsTheSame(instance: Differentiator): Boolean
    fun areContentsTheSame(instance: Differentiator): Boolean
}
