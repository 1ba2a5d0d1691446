package dosh.core.ui.common.adapter

/**
 * Callbacks of a list's rows; a row tap reaches [onItemClicked].
 */
interface GenericListener<in T> {
    fun onItemClicked(wrapperItem: T) {}
}
