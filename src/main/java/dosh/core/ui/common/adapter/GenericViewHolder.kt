package dosh.core.ui.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows one row of a [GenericAdapter]. [bind] makes a tap on the row call the listener's
 * onItemClicked.
 */
abstract class GenericViewHolder<T, L : GenericListener<T>>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun bind(wrapperItem: T, listener: L) {
        itemView.setOnClickListener { listener.onItemClicked(wrapperItem) }
    }

    /** Called when the row is recycled. */
    open fun recycle() {}

    /** Called when the row's view is attached, with the item it shows. */
    open fun onViewAttachedToWindow(wrapperItem: T) {}
}
