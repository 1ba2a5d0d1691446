/*
 * Shows a vertical list of content rows, each with an icon, a plain title and a formatted
 * description, backed by a replaceable list of ProgramEducationContentItem values. Each row's view
 * is inflated from a layout, and onBindViewHolder fills its views from the item at that position.
 * Glide loads the icon when an image is present. updateData swaps in a whole new list and redraws
 * every row.
 */
package com.solsaren.poweredby.ui.program_education

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.setFormattedText

import dosh.core.model.FormattedText
import dosh.core.model.Image

class EducationAlertListContentAdapter(
    private val context: Context,
    private var itemList: List<ProgramEducationContentItem>
) : RecyclerView.Adapter<EducationAlertListContentAdapter.ProgramEducationViewHolder>() {


    /**
     * Looks up the three child views once when the row is created, so binding does not search the
     * view tree again.
     */
    class ProgramEducationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val programEducationIcon: ImageView = itemView.findViewById(R.id.programEducationIcon)
        val programEducationTitle: TextView = itemView.findViewById(R.id.programEducationTitle)
        val programEducationDescription: TextView = itemView.findViewById(R.id.programEducationDescription)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramEducationViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dosh_programm_education_item_content, parent, false)
        return ProgramEducationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ProgramEducationViewHolder, position: Int) {
        val item = itemList[position]

        // Rows are recycled, so both branches must reset the icon. Without the else branch, a row
        // with no image would keep the previous row's picture or receive its late-finishing load.
        item.image?.let {
            Glide.with(holder.programEducationIcon).load(it.url)
                .setScaleMode(it.scalingMode).into(holder.programEducationIcon)
        } ?: run {
            Glide.with(holder.programEducationIcon).clear(holder.programEducationIcon)
            holder.programEducationIcon.setImageDrawable(null)
        }

        // A null title becomes empty text, which also clears any title left over from a recycled
        // row.
        holder.programEducationTitle.text = item.title ?: ""
        holder.programEducationDescription.setFormattedText(item.description)
    }

    /**
     * Any field may be null; binding shows a blank icon and an empty title for null values.
     */
    data class ProgramEducationContentItem(
        var image: Image?,
        var title: String?,
        var description: FormattedText?
    )

    fun updateData(data: List<ProgramEducationContentItem>) {
        this.itemList = data
        /**
         * With no diffing, every visible row is rebound after a swap.
         */
        notifyDataSetChanged()
    }

}
