/*
 * Turns a feed section's venue list into rows for a ParticipatingLocationsView. It shows three
 * rows at first and three more per load-more tap. bind maps every venue to a LocationInfo once,
 * then builds a UI model that slices that list to a row count. The view's bind returns how many
 * rows it showed, and that count is stored on the wrapper item. The load-more handler reads the
 * stored count to grow the slice and rebinds with the same mapped list, so the mapping is not
 * repeated. One impression per section is reported from the last bound item.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.VisibleForTesting

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.brand.participating.locations.DialLocationUiModel
import com.solsaren.poweredby.ui.brand.participating.locations.LocationHoursUiModel
import com.solsaren.poweredby.ui.brand.participating.locations.ParticipatingLocationsUiModel
import com.solsaren.poweredby.ui.brand.participating.locations.ParticipatingLocationsUiModel.LocationInfo
import com.solsaren.poweredby.ui.brand.participating.locations.ParticipatingLocationsView
import com.solsaren.poweredby.ui.events.DialPhone
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.utils.PhoneUtils

import dosh.cae.event.ImpressionMetadata
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.HoursOfOperation
import dosh.core.model.feed.VenueDetails
import dosh.core.redux.action.BrandDetailsAction
import dosh.core.redux.action.FeedAction

import java.util.Calendar
import kotlin.math.min

class VenuesViewHolder(
    itemView: View
) : ImpressionTrackingViewHolder<FeedItemWrapper.Venues, FeedListener>(itemView) {

    @VisibleForTesting
    val venues: ParticipatingLocationsView = itemView.findViewById(R.id.venues)

    companion object {
        // Number of rows shown on first bind and number of rows added per load-more tap.
        private const val LOAD_MORE_INCREMENT = 3

        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): VenuesViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_item_venues, parent, false)
            return VenuesViewHolder(itemView)
        }

        // The rowCount argument is the total number of rows to show. Example:
        // 5 venues and 3 gives 3 rows with load-more shown; 5 gives all 5 and hides it.
        @VisibleForTesting
        fun buildUiModelWith(
            venueItem: FeedItemWrapper.Venues,
            venueInfoList: List<LocationInfo>,
            rowCount: Int = LOAD_MORE_INCREMENT
        ): ParticipatingLocationsUiModel {
            val isAuthenticated = venueItem.isAuthenticated
            val isSearchBarEnabled = venueItem.isSearchEnabled
            val venues = venueItem.item.venues

            // The size check uses the source venues, which bind maps one-to-one into
            // venueInfoList. Either branch yields at most rowCount entries.
            val slicedList = if (venues.size < rowCount) {
                venueInfoList
            } else {
                venueInfoList.take(rowCount)
            }

            val showLoadMore: Boolean = slicedList.size < venues.size
            return ParticipatingLocationsUiModel(
                locationsInfo = slicedList,
                showSupportedCards = venueItem.item.showSupportedCards,
                instantOffersIconFeatureAllowed = venueItem.instantIconEnabled,
                loadMoreButtonEnabled = showLoadMore,
                isAuthenticated = isAuthenticated,
                emptyStatusMessage = getEmptyStatusMessage(isSearchBarEnabled)
            )
        }

        @VisibleForTesting
        fun mapVenueDataToLocationInfo(brandName: String?, venues: List<VenueDetails>, isAuthenticated: Boolean): List<LocationInfo> {
            // Each venue yields exactly one LocationInfo in the same order, so row positions match
            // venue indices.
            return venues.map {
                // A missing brand name or missing phone fields become empty strings rather than
                // null.
                val dialLocation = DialLocationUiModel(
                    name = brandName ?: "",
                    address = it.displayableAddress,
                    countryCode = it.phone?.countryCode ?: "",
                    phoneNumber = it.phone?.phoneNumber ?: "",
                    displayablePhoneNumber = it.phone?.displayablePhoneNumber ?: ""
                )

                // An entry is marked as today when its calendarDayOfWeek equals the device's
                // current Calendar.DAY_OF_WEEK, where Sunday is 1. This is evaluated when the list
                // is mapped, so load-more rebinds that reuse the list keep the same marking.
                val hours = it.hours.map { hours: HoursOfOperation ->
                    val isToday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == hours.calendarDayOfWeek
                    LocationHoursUiModel(hours.displayDay, hours.displayHours, isToday)
                }
                val cashBack = it.offer.cashBack
                // A fixed cash-back display wins over a range display. With neither, or with no
                // cash back at all, the amount is null.
                val cashBackAmount = cashBack?.cashBackFixedDetails?.getDetailsDisplay()
                    ?: cashBack?.cashBackRangeDetails?.display

                // Supported card types are passed only to signed-in users.
                val supportedCards = if (isAuthenticated) it.supportedCardTypes else null

                LocationInfo(
                    address = it.displayableAddress,
                    dialLocation = dialLocation,
                    showHoursOfOperation = hours.isNotEmpty(),
                    hours = hours,
                    cashBack = cashBackAmount,
                    cashBackLabel = cashBack?.label,
                    lat = it.lat,
                    lon = it.lon,
                    supportedCards = supportedCards
                )
            }
        }

        // Returns the empty-state title and message string resources. The message depends on
        // whether search is enabled.
        private fun getEmptyStatusMessage(isSearchBarEnabled: Boolean): Pair<Int, Int> {
            return Pair(
                R.string.no_nearby_locations,
                if (isSearchBarEnabled) {
                    R.string.no_nearby_locations_message_with_search
                } else {
                    R.string.no_nearby_locations_message
                }
            )
        }
    }


    /**
     * Binds the first three rows and wires the load-more handler. Both closures capture the mapped
     * list.
     */
    override fun bind(wrapperItem: FeedItemWrapper.Venues, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        // Reports the tapped row position before launching the dialer with that row's number.
        val onLocationPress: (position: Int, dialPhone: DialPhone) -> Unit = { position, dialPhone: DialPhone ->
            listener.onActionEmitted(BrandDetailsAction.ParticipatingLocationPhoneNumberPressed(position))
            PhoneUtils(itemView.context).dialPhoneNumber(dialPhone.phoneNumber)
        }

        val venueInfoList = mapVenueDataToLocationInfo(
            brandName = wrapperItem.item.offerName,
            venues = wrapperItem.item.venues,
            isAuthenticated = wrapperItem.isAuthenticated
        )

        val uiModel = buildUiModelWith(wrapperItem, venueInfoList)

        // The returned count is kept on the wrapper item so the load-more handler knows where to
        // continue.
        wrapperItem.venuesCurrentlyShowing = venues.bind(uiModel, onLocationPress)

        venues.onLoadMore {
            listener.onActionEmitted(
                FeedAction.TrackLoadMoreVenuesTapped(
                    offerName = wrapperItem.item.offerName,
                    offerId = wrapperItem.item.offerId,
                    feedType = DeepLinkAction.FeedNavigation.MAIN_FEED
                )
            )

            // Grows by three but never past the total. For example, 3 showing of 5 gives min(6, 5)
            // = 5.
            val rowCount = min(wrapperItem.venuesCurrentlyShowing + LOAD_MORE_INCREMENT, wrapperItem.venuesTotalSize)

            val uiModel = buildUiModelWith(wrapperItem, venueInfoList, rowCount)
            wrapperItem.venuesCurrentlyShowing = venues.bind(uiModel, onLocationPress)
        }
    }

    /**
     * Reports one impression for the whole section, or null when no item has been bound yet.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        return lastWrapperItem?.item?.let {
            listOf(
                ImpressionMetadata(
                    viewId = it.id,
                    impressionViewedEventName = CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                    webContentTrackingValues = null,
                    analyticsCodes = it.analytics
                )
            )
        }
    }

}
