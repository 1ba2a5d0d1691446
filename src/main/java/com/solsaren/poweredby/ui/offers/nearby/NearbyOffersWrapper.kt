/*
 * Defines the closed set of row kinds a nearby-offers list can hold, and gives each its own
 * equality rules. Every subclass answers two questions about another Differentiator.
 * areItemsTheSame compares the type plus whatever key the row has, and areContentsTheSame compares
 * the fields that affect what is shown. CardsNotLinked, Header, Subtitle, SubtitleText, Divider
 * and BlankCell return true for contents unconditionally, so once two of them match as items they
 * count as unchanged.
 */
package com.solsaren.poweredby.ui.offers.nearby

import androidx.annotation.StringRes
import dosh.core.model.OfferCategoryRow
import dosh.core.model.feed.Venue
import dosh.core.ui.common.Differentiator
import dosh.core.ui.loadingadapter.ListIndexInformation

sealed class NearbyOffersWrapper : Differentiator {

    /**
     * Carries no data, so any other CardsNotLinked matches it as an item, and its contents never
     * differ.
     */
    class CardsNotLinked() : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is CardsNotLinked
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return true
        }
    }

    /**
     * showDivider is part of identity as well as content, so Loading(true) compared with
     * Loading(false) gives false for both checks and is treated as a different row.
     */
    class Loading(val showDivider: Boolean) : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Loading && showDivider == instance.showDivider
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is Loading && showDivider == instance.showDivider
        }
    }

    /**
     * Both flags are var, so each comparison reads their current values. Because the flags are
     * also part of item identity, flipping either one makes this a different item rather than the
     * same item with changed content.
     */
    class DisabledLocation(
            var showEnableLocation: Boolean = false,
            var showRequestLocationPermission: Boolean = false) : NearbyOffersWrapper() {

        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is DisabledLocation
                    && showEnableLocation == instance.showEnableLocation
                    && showRequestLocationPermission == instance.showRequestLocationPermission
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is DisabledLocation
                    && showEnableLocation == instance.showEnableLocation
                    && showRequestLocationPermission == instance.showRequestLocationPermission
        }
    }

    /**
     * Keyed by the string resource id alone; with contents always equal, only a different id
     * counts as a change.
     */
    class Header(@StringRes val text: Int) : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Header && text == instance.text
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return true
        }
    }

    /**
     * Follows the same rule as Header: the resource id is the whole key and contents always match.
     */
    class Subtitle(@StringRes val text: Int) : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Subtitle && text == instance.text
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return true
        }
    }

    /**
     * Keyed by the string value, compared with ==, so two SubtitleText rows built from equal
     * strings are the same item even if they are different String instances.
     */
    class SubtitleText(val text: String) : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is SubtitleText && text == instance.text
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return true
        }
    }

    class NearbyOffer(
        val venue: Venue,
        val instantOffersIconFeatureAllowed: Boolean,
        val listIndexInformation: ListIndexInformation,
        val showDivider: Boolean
    ) : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            // A nearby offer is identified by its venue alone. Rows with equal venues that differ
            // only in showDivider, listIndexInformation or the icon flag count as the same row.
            return instance is NearbyOffer && this.venue == instance.venue
        }

        /**
         * Adds showDivider and the icon flag to venue equality but leaves out
         * listIndexInformation, so a change in list position alone does not mark the row as
         * changed.
         */
        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is NearbyOffer && this.venue == instance.venue
                    && this.showDivider == instance.showDivider
                    && this.instantOffersIconFeatureAllowed == instance.instantOffersIconFeatureAllowed
        }
    }

    /**
     * Any Categories row matches any other Categories row as an item. Content uses List equality
     * on categoryRows, element by element and in order, plus isLoading.
     */
    class Categories(val categoryRows: List<OfferCategoryRow>,
                     val isLoading: Boolean) : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Categories
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is Categories
                    && this.categoryRows == instance.categoryRows
                    && this.isLoading == instance.isLoading
        }
    }

    /**
     * A singleton compared by type only, with contents always equal.
     */
    object Divider : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Divider
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return true
        }
    }

    /**
     * Like Divider, a singleton that matches by type and never reports changed contents.
     */
    object BlankCell : NearbyOffersWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is BlankCell
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return true
        }
    }

}
