/*
 * Shows offers from NewOnDoshRow rows in a horizontally scrolling grid whose span count equals the
 * number of source rows, so each span is one visual row. The constructor inflates the layout and
 * attaches a GridLayoutManager and an adapter to the categories grid. bind and showLoading each
 * build a flat list of wrapper items and pass it to updateIfChanged, which swaps the items and
 * span count only when either differs. Clicks are forwarded only for NewOffer items, and only to
 * the listener stored by the latest bind.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.view.View
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesListener
import com.solsaren.poweredby.ui.offers.nearby.categories.OfferCategoriesWrapper

import dosh.core.model.NewOnDoshRow
import androidx.recyclerview.widget.RecyclerView

/**
 * Looked up with findViewById on each access, so the inflated layout must hold a RecyclerView with
 * this id.
 */
private val View.categoriesGrid: RecyclerView get() = findViewById<RecyclerView>(R.id.categoriesGrid)


internal class NewOnDoshOfferView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_NUMBER_OF_ROWS = 1
        private const val LOADING_ITEMS_PER_ROW = 3
    }

    private var listener: NearbyOffersListener? = null

    private val adapter: NewOnDoshCategoryAdapter = NewOnDoshCategoryAdapter(
        context,
        object : OfferCategoriesListener {
            override fun onItemClicked(wrapperItem: OfferCategoriesWrapper) {
                if (wrapperItem is OfferCategoriesWrapper.NewOffer) {
                    // Reads the view's listener field at click time, so it follows the latest bind
                    // and does nothing before the first one.
                    listener?.newOfferClicked(wrapperItem.newOnDoshOffer)
                }
            }
        }
    )
    // In HORIZONTAL orientation, spanCount is the number of rows and items fill each column top to
    // bottom before moving right.
    private val layoutManager: GridLayoutManager =
        GridLayoutManager(context, DEFAULT_NUMBER_OF_ROWS, GridLayoutManager.HORIZONTAL, false)

    init {
        inflate(context, R.layout.dosh_offer_categories, this)
        categoriesGrid.layoutManager = layoutManager
        categoriesGrid.adapter = adapter
        // The setter is called only on API 21 and up, and turning it off keeps the grid out of
        // nested scrolling with an enclosing scrolling parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            categoriesGrid.isNestedScrollingEnabled = false
        }
    }

    fun bind(rows: List<NewOnDoshRow>, listener: NearbyOffersListener) {
        this.listener = listener

        // Offers are interleaved column by column, one grid row per source row. Rows must not be
        // empty, since spanCount must be at least 1.
        val columns = rows.fold(0) { acc, row -> maxOf(acc, row.newOnDoshOffer.size) }
        val categories = (0 until columns).flatMap { column ->
            rows.map { row ->
                row.newOnDoshOffer.getOrNull(column)?.let(OfferCategoriesWrapper::NewOffer) ?: OfferCategoriesWrapper.BlankSpace()
            }
        }
        updateIfChanged(categories, rows.size)
    }

    fun showLoading() {
        val loadingItems = mutableListOf<OfferCategoriesWrapper>()

        for (i in 1..LOADING_ITEMS_PER_ROW) {
            loadingItems.add(OfferCategoriesWrapper.Loading())
        }

        updateIfChanged(loadingItems, 1)
    }

    private fun updateIfChanged(newOnDoshOffers: List<OfferCategoriesWrapper>, numberOfRows: Int) {
        // Equality relies on the wrapper classes' equals, and any change triggers a full
        // notifyDataSetChanged.
        if (newOnDoshOffers != adapter.items || layoutManager.spanCount != numberOfRows) {
            layoutManager.spanCount = numberOfRows
            adapter.items = newOnDoshOffers
            adapter.notifyDataSetChanged()
        }
    }
}
