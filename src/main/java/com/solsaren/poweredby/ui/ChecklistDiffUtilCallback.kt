/*
 * Tells DiffUtil how two Check lists relate: a row keeps its identity while its message stays
 * equal, and it counts as changed when its whole value differs.
 */
package com.solsaren.poweredby.ui

import androidx.recyclerview.widget.DiffUtil

internal class ChecklistDiffUtilCallback(
    private val oldItems: List<Check>,
    private val newItems: List<Check>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    /**
     * If the message matches but other fields differ, this returns true and areContentsTheSame
     * returns false, so the row is updated in place instead of removed and inserted.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].message == newItems[newItemPosition].message
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
