/*
 * Holds the state of a feed filter screen. Assigning filterBarSelectors rebuilds the adapter rows
 * and reseeds showByOptionsMap from the options marked selected, and onOptionSelected then keeps
 * that map in step with the user's taps. applyFilters turns the map into a list of
 * FeedContext.ShowByOption and dispatches it with feedActionDeepLink to the store, while
 * resetFilters dispatches null options; both also report to the analytics service.
 * feedActionDeepLink must be set before either call, or they do nothing.
 */
package com.solsaren.poweredby.ui.feed.filter

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dosh.cae.analytics.FeedAnalyticsService
import dosh.core.deeplink.DeepLinkAction
import dosh.core.extensions.update
import dosh.core.model.feed.ContentFeedFilterBar
import dosh.core.model.feed.FeedContext
import dosh.core.redux.action.FeedAction
import dosh.core.redux.appstate.BaseAppState
import org.rekotlin.StoreType

internal class FeedFilterViewModel(
    private val store: StoreType<out BaseAppState>,
    private val feedAnalyticsService: FeedAnalyticsService
) : ViewModel() {

    val adapterItems = MutableLiveData<List<FeedFilterItemWrapper>>()

    @VisibleForTesting
    val showByOptionsMap = mutableMapOf<String, MutableSet<String>>()

    var feedActionDeepLink: DeepLinkAction.FeedNavigation? = null
    var filterBarSelectors: List<ContentFeedFilterBar.Selector>? = null
        set(value) {
            field = value
            updateItemsAndShowByOptionsMap()
        }

    private fun updateItemsAndShowByOptionsMap() {
        // Cleared first so the map reflects only the new selectors; the option loops below add
        // back each option whose isSelected is true.
        showByOptionsMap.clear()
        val newItems = mutableListOf<FeedFilterItemWrapper>()
        val count = filterBarSelectors?.size ?: 0

        filterBarSelectors?.forEachIndexed { index, selector ->
            newItems.add(
                when (selector.mode) {
                    ContentFeedFilterBar.Selector.Mode.SINGLE -> {
                        val radioOptions = selector.options.map { option ->
                            if (option.isSelected) {
                                onOptionSelected(selector.id, option.id, true)
                            }
                            FeedFilterItemWrapper.RadioGroup.Item(
                                id = option.id,
                                title = option.title,
                                isChecked = option.isSelected
                            )
                        }
                        FeedFilterItemWrapper.RadioGroup(
                            id = selector.id,
                            title = selector.title,
                            items = radioOptions
                        )
                    }
                    ContentFeedFilterBar.Selector.Mode.MULTIPLE -> {
                        val checkboxGroupOptions = selector.options.map { option ->
                            if (option.isSelected) {
                                onOptionSelected(selector.id, option.id, true)
                            }
                            FeedFilterItemWrapper.CheckBoxGroup.Item(
                                id = option.id,
                                title = option.title,
                                isChecked = option.isSelected
                            )
                        }
                        FeedFilterItemWrapper.CheckBoxGroup(
                            id = selector.id,
                            title = selector.title,
                            items = checkboxGroupOptions
                        )
                    }
                }
            )

            // Dividers go only between groups: with three selectors the list is group, divider,
            // group, divider, group.
            if (index < count - 1) {
                newItems.add(FeedFilterItemWrapper.Divider)
            }
        }

        adapterItems.update(newItems)
    }

    fun onOptionSelected(selectorId: String, optionId: String, isSelected: Boolean) {
        if (isSelected) {
            // Creates the set on a selector's first selection; add on an existing set ignores a
            // repeated optionId.
            showByOptionsMap.getOrPut(selectorId) { mutableSetOf(optionId) }
                .add(optionId)
        } else {
            showByOptionsMap[selectorId]?.remove(optionId)
            // Dropping the emptied set keeps selectors with no chosen options out of the list that
            // applyFilters sends.
            if (showByOptionsMap[selectorId]?.isEmpty() == true) {
                showByOptionsMap.remove(selectorId)
            }
        }
    }

    fun resetFilters() {
        feedActionDeepLink?.let {
            feedAnalyticsService.trackContentFeedFilterClearAll(it.feedId)
            // Null is sent in place of an options list; showByOptionsMap itself is left unchanged
            // here.
            store.dispatch(FeedAction.ApplyFilters(null, it))
        }
    }

    fun applyFilters() {
        feedActionDeepLink?.let {
            val options = showByOptionsMap.toShowByOptionsList()
            feedAnalyticsService.trackContentFeedFilterApplied(it.feedId, options)
            store.dispatch(FeedAction.ApplyFilters(options, it))
        }
    }

    private fun Map<String, Set<String>>.toShowByOptionsList(): List<FeedContext.ShowByOption> {
        // Each key yields one ShowByOption, so {"sort" -> {"new"}} becomes [ShowByOption(id =
        // "sort", options = ["new"])]. Keys and options keep insertion order, since the map and
        // sets come from mutableMapOf and mutableSetOf.
        return this.keys.mapNotNull { key ->
            this[key]?.toList()?.let { options ->
                FeedContext.ShowByOption(
                    id = key,
                    options = options
                )
            }
        }
    }
}
