/*
 * Builds a vertical stack of location entries from a list and, when a new list only extends the
 * one bound before, appends just the new entries instead of rebuilding. bind compares the incoming
 * list with the stored locationsInfo. If the leading entries differ, it clears every child view
 * and the stored list, so all entries are added again. Each added entry gets a separator before it
 * (except at index 0), a LayoutTransition, and a phone callback tagged with its index. The stored
 * list is replaced at the end, and bind returns the list size, or 0 for an empty list.
 */
package com.solsaren.poweredby.ui.common

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.brand.participating.locations.ParticipatingLocationsUiModel.LocationInfo
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.events.DialPhone

class GroupedLocationsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var locationsInfo: List<LocationInfo>? = null

    init {
        orientation = VERTICAL
    }

    fun bind(
        locationsInfo: List<LocationInfo>,
        callback: (Int, DialPhone) -> Unit,
        instantOffersIconFeatureAllowed: Boolean,
        isAuthenticated: Boolean,
        showSupportedCards: Boolean
    ): Int {
        // An empty list calls gone() and returns 0 without touching existing children or the
        // stored list.
        if (locationsInfo.isEmpty()) {
            gone()
            return 0
        }

        // A list that doesn't begin with the one bound before is laid out again from the start.
        if (this.locationsInfo?.let { locationsInfo.take(it.size) != it } == true) {
            removeAllViews()
            this.locationsInfo = null
        }

        // Example: bound [A, B] then [A, B, C] keeps A and B and adds only C; [A, X] or the
        // shorter [A] fails the prefix check, so all views are rebuilt.
        locationsInfo.forEachIndexed { index, locationInfo ->
            // Only add a view for entries that the previously bound list doesn't hold
            if (this.locationsInfo?.getOrNull(index) != locationInfo) {
                val locationView = BusinessInformationView(context)
                // Children are only appended, so adding a separator before every entry but the
                // first leaves exactly one between each pair.
                if (index != 0) {
                    LinearLayout.inflate(context, R.layout.dosh_grouped_locations_separator, this)
                }
                val layoutTransition = LayoutTransition()
                // Only disappearing and change-appearing animations are turned off, so appearing
                // animations still run.
                layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
                layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING)
                locationView.layoutTransition = layoutTransition
                addView(locationView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                locationView.bind(locationInfo, instantOffersIconFeatureAllowed, isAuthenticated, showSupportedCards) { phone ->
                    callback.invoke(index, phone)
                }
            }
        }
        this.locationsInfo = locationsInfo
        return locationsInfo.size
    }
}
