/*
 * Shows offer categories in a horizontally scrolling grid with one grid row per OfferCategoryRow.
 * mergeRows flattens the rows column by column and pads shorter rows with BlankSpace, because a
 * horizontal GridLayoutManager fills each column top to bottom before moving right. bind stores
 * the listener and passes the merged list and row count to updateIfChanged. showLoading passes
 * three Loading items in a single row. Clicks reach the stored listener only for Category items.
 */
package com.solsaren.poweredby.ui.offers.nearby.categories

import android.view.View
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.offers.nearby.NearbyOffersListener

import dosh.core.model.OfferCategoryRow
import androidx.recyclerview.widget.RecyclerView

private val View.categoriesGrid: RecyclerView get() = findViewById<RecyclerView>(R.id.categoriesGrid)


internal class OfferCategoriesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Span count used until the first bind or showLoading call.
         */
        private const val DEFAULT_NUMBER_OF_ROWS = 2
        private const val LOADING_ITEMS_PER_ROW = 3

        fun mergeRows(rows: List<OfferCategoryRow>): List<OfferCategoriesWrapper> {
            // Find widest grid
            val gridWidth = rows.fold(0) { acc, row -> if (row.categories.size > acc) row.categories.size else acc }
            val categories = mutableListOf<OfferCategoriesWrapper>()

            for (x in 0 until gridWidth) {
                rows.forEach { row ->
                    categories.add(
                        if (x < row.categories.size) {
                            OfferCategoriesWrapper.Category(row.categories[x])
                        } else {
                            OfferCategoriesWrapper.BlankSpace()
                        }
                    )
                }
            }

            return categories
        }
    }

    private var listener: NearbyOffersListener? = null

    private val adapter: OfferCategoriesAdapter = OfferCategoriesAdapter(
        context,
        object : OfferCategoriesListener {
            // Reads the view's listener field at click time, so a click before any bind is
            // dropped.
            override fun onItemClicked(wrapperItem: OfferCategoriesWrapper) {
                if (wrapperItem is OfferCategoriesWrapper.Category) {
                    listener?.categoryClicked(wrapperItem.category)
                }
            }
        }
    )
    private val layoutManager: GridLayoutManager =
        GridLayoutManager(context, DEFAULT_NUMBER_OF_ROWS, GridLayoutManager.HORIZONTAL, false)

    init {
        inflate(context, R.layout.dosh_offer_categories, this)
        categoriesGrid.layoutManager = layoutManager
        categoriesGrid.adapter = adapter
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            categoriesGrid.isNestedScrollingEnabled = false
        }
    }

    fun bind(rows: List<OfferCategoryRow>, listener: NearbyOffersListener) {
        this.listener = listener

        // An empty rows list gives no items and a span count of 0, which GridLayoutManager rejects
        // because it needs a span count of at least 1, so callers must pass at least one row.
        updateIfChanged(mergeRows(rows), rows.size)
    }

    fun showLoading() {
        val loadingItems = mutableListOf<OfferCategoriesWrapper>()

        for (i in 1..LOADING_ITEMS_PER_ROW) {
            loadingItems.add(OfferCategoriesWrapper.Loading())
        }

        updateIfChanged(loadingItems, 1)
    }

    private fun updateIfChanged(categories: List<OfferCategoriesWrapper>, numberOfRows: Int) {
        // Both checks are needed. Moving from two rows to one with equal items still has to reset
        // the span count, and the reverse also holds.
        if (categories != adapter.items || layoutManager.spanCount != numberOfRows) {
            layoutManager.spanCount = numberOfRows
            adapter.items = categories
            adapter.notifyDataSetChanged()
        }
    }
}
