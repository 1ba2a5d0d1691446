/*
 * Shows a list of Check items in a RecyclerView, inflating one checklist row per item and binding
 * it through CheckViewHolder. New lists come in through update, which diffs them against the held
 * copy so that only changed rows animate.
 */
package com.solsaren.poweredby.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R

internal class ChecklistAdapter : RecyclerView.Adapter<CheckViewHolder>() {

    private val checks = mutableListOf<Check>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.dosh_item_view_checklist, parent, false)

        return CheckViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CheckViewHolder, position: Int) {
        val item = checks[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return checks.size
    }

    /**
     * Diffs the current rows against the new list and sends the resulting insert, remove, move and
     * change notifications, then replaces the held list with the new entries.
     */
    fun update(checks: List<Check>) {
        val diffResult = DiffUtil.calculateDiff(ChecklistDiffUtilCallback(this.checks, checks))
        diffResult.dispatchUpdatesTo(this)

        this.checks.clear()
        this.checks.addAll(checks)
    }
}
