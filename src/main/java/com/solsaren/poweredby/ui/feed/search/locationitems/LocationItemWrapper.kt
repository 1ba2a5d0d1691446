/*
 * Models the entries of the location search list as a sealed hierarchy: selectable results, which
 * are the current location or a search match, plus three singleton status rows. Each entry
 * implements both Differentiator comparisons, one deciding whether two entries are the same row
 * and the other whether its shown content changed.
 */
package com.solsaren.poweredby.ui.feed.search.locationitems

import dosh.core.Location
import dosh.core.model.SearchLocation
import dosh.core.redux.appstate.Address
import dosh.core.ui.common.Differentiator

sealed class LocationItemWrapper : Differentiator {

    sealed class Result : LocationItemWrapper() {

        data class CurrentLocation(
            val location: Location?,
            val address: Address?
        ) : Result() {
            /**
             * Identity rests on location alone. A CurrentLocation whose address goes from null to
             * resolved at the same location therefore counts as the same row with changed content.
             */
            override fun areItemsTheSame(instance: Differentiator): Boolean {
                return instance is CurrentLocation && instance.location == location
            }

            override fun areContentsTheSame(instance: Differentiator): Boolean {
                return instance is CurrentLocation && instance.address == address
            }
        }

        data class SearchResult(
            val location: SearchLocation
        ) : Result() {
            override fun areItemsTheSame(instance: Differentiator): Boolean {
                return instance is SearchResult && instance.location == location
            }

            /**
             * Location is the only field, so matching identity already means matching content.
             */
            override fun areContentsTheSame(instance: Differentiator): Boolean {
                return areItemsTheSame(instance)
            }
        }
    }

    object AskLocationPermission : LocationItemWrapper() {
        /**
         * This is a singleton, so any AskLocationPermission matches itself and its contents never
         * differ.
         */
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is AskLocationPermission
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }
    }

    object AskLocationSettings : LocationItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is AskLocationSettings
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }
    }

    object SearchingLocations : LocationItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is SearchingLocations
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }
    }
}
