/*
 * Shows feed filter options as a list in a modal sheet and passes the user's choices to a view
 * model. onCreate gives the view model the deep link and filter selectors from the navigation
 * arguments and builds the adapter. onViewCreated sets up insets, the list and the buttons, then
 * observes the adapter items. Option taps return through onOptionSelected, and the clear and apply
 * buttons call the view model before dismissing.
 */
package com.solsaren.poweredby.ui.feed.filter

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DraggableScrollView
import com.solsaren.poweredby.ui.common.modals.RecyclerViewModalFragment

internal class FeedFilterModalFragment constructor(
    private val viewModelFactory: ViewModelProvider.Factory
) : RecyclerViewModalFragment(), FeedFilterListener {

    private val viewModel: FeedFilterViewModel by viewModels { viewModelFactory }
    private val args: FeedFilterModalFragmentArgs by navArgs()
    /**
     * Set in onCreate, so setupViews and observeViewModel depend on onCreate having already run.
     */
    private lateinit var feedFilterAdapter: FeedFilterAdapter

    override fun getTopLayout(): Int = R.layout.dosh_feed_filter_top

    override fun getTopLayoutMinHeight(): Int = 0

    override fun getContentLayout(): Int = R.layout.dosh_feed_filter_layout

    override fun getConstraintLayout(view: View): ConstraintLayout {
        return requireView().findViewById(R.id.constraintLayout)
    }

    override fun getRecyclerView(view: View): RecyclerView {
        return requireView().findViewById(R.id.recyclerView)
    }

    // Space left for the list: the content area minus system insets, the nav bar and the apply button.
    override fun calculateRecyclerViewHeight(view: View, maxAvailableHeight: Int): Int {
        // Uses the activity's content root height when both the activity and that view exist, and
        // otherwise the fragment's own view height.
        val parent = activity?.findViewById<View>(android.R.id.content)
        val isEmbedded = (activity != null) && (parent != null)
        val availableHeight = if (isEmbedded) parent!!.height else view.height
        val insets = insetsHelper.lastInsets
        
        var height = availableHeight
        if (insets != null) {
            val windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets)
            // Insets are subtracted only once some have been recorded. Example: content 2000, top
            // inset 80, bottom inset 120, nav bar 150, apply container 200 gives a list height of
            // 1450.
            height -= (windowInsetsCompat.systemWindowInsetTop + windowInsetsCompat.systemWindowInsetBottom)
        }
        
        // Heights are read as currently laid out, so a view that has not been measured yet
        // subtracts 0.
        val filterBar: FrameLayout = requireView().findViewById<FrameLayout>(R.id.feedFilterNavBar)
        .also { height -= it.height }
        val applyLayout: FrameLayout = requireView().findViewById<FrameLayout>(R.id.applyButtonContainer)
        .also { height -= it.height }
        
        return height
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before any view exists, so the view model already has the selectors when
        // adapterItems is first observed.
        viewModel.feedActionDeepLink = args.feedNavigationDeepLink
        viewModel.filterBarSelectors = args.filters.toList()
        feedFilterAdapter = FeedFilterAdapter(requireContext(), this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        requireView().findViewById<DraggableScrollView>(R.id.slidableLayout).setPadding(0, 0, 0, 0)

        // The nav bar is registered as the top inset view before handleInsets runs.
        insetsHelper
            .apply { setTopViewForInsets(requireView().findViewById<FrameLayout>(R.id.feedFilterNavBar)) }
            .handleInsets(view, false)

        setupViews()
        observeViewModel()
        // Called last, after the list, buttons and observer are in place.
        onContentSetupFinished(view)
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = feedFilterAdapter
        }

        requireView().findViewById<TextView>(R.id.clearAll).setOnClickListener {
            viewModel.resetFilters()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.applyButton).setOnClickListener {
            viewModel.applyFilters()
            dismiss()
        }
    }

    private fun observeViewModel() {
        // Tied to the view lifecycle, and each emitted list replaces the adapter's items.
        viewModel.adapterItems.observe(viewLifecycleOwner, { list ->
            feedFilterAdapter.setItems(list)
        })
    }

    /**
     * The adapter calls back here because this fragment was passed to it as its listener in
     * onCreate.
     */
    override fun onOptionSelected(selectorId: String, optionId: String, isSelected: Boolean) {
        viewModel.onOptionSelected(selectorId, optionId, isSelected)
    }
}
