/*
 * Defines the closed set of screens and modals the app can navigate to, as one sealed hierarchy.
 * Screens that take no arguments are singleton objects. Screens that need input are data classes
 * whose properties carry that input, either as typed models or as a raw Bundle. Because the
 * hierarchy is sealed, a when expression over Destination can be checked for exhaustiveness, so
 * adding a subtype forces every exhaustive when to handle it.
 */
package com.solsaren.poweredby.core.nav

import android.os.Bundle
import android.os.Parcelable

import com.solsaren.poweredby.ui.alerts.AlertModalData
import com.solsaren.poweredby.ui.cardlinking.LinkCardSuccessData

import dosh.core.Location
import dosh.core.SectionContentItem
import dosh.core.analytics.BookingCancellationTrackingSource
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.CardLinkContext
import dosh.core.model.UrlAction
import dosh.core.model.feed.ContentFeedFilterBar
import dosh.core.model.feed.FloatingActionCard

/**
 * Subtypes declared as object compare by identity, while data class subtypes compare by their
 * properties, so two navigations to the same screen with equal arguments are equal values.
 */
sealed class Destination {
    /**
     * Default argument packaging for a destination; none of the subtypes declared here overrides
     * it, so each of them yields null from this method.
     */
    open fun toBundle(): Bundle? {
        return null
    }

    /**
     * isLaunch defaults to false, so a deep link counts as a non-launch one unless the caller sets
     * it; action itself may be null.
     */
    data class DeepLink(val action: UrlAction?, val isLaunch: Boolean = false) : Destination()
    object LaunchAccountSummary : Destination()
    data class AccountSummary(val headerDetail: String? = null) : Destination()
    object OfferFeed : Destination()
    data class OfferRestrictions(val inlineOffer: SectionContentItem.ContentFeedItemInlineOffer) : Destination()
    data class OffersSearch(val searchTerm: String? = null, val feedDeepLinkAction: DeepLinkAction.FeedNavigation) : Destination()
    data class SearchEdit(val deepLinkAction: DeepLinkAction.SearchEdit) : Destination()
    data class FeedFilter(val filters: List<ContentFeedFilterBar.Selector>, val feedDeepLinkAction: DeepLinkAction.FeedNavigation) : Destination()
    object LaunchOffersMap : Destination()
    data class OffersMap(val feedDeepLinkAction: DeepLinkAction.FeedNavigation) : Destination()
    data class ContentFeed(val action: DeepLinkAction.FeedNavigation.ContentFeed) : Destination()
    data class CategoryOffers(val categoryId: String, val location: Location?) : Destination()
    data class CardLink(val linkContext: CardLinkContext, val isAddAnotherCard: Boolean = false) : Destination()
    data class CardLinkSuccess(val linkCardSuccessData: LinkCardSuccessData) : Destination()
    object WelcomeOffer : Destination()
    data class EducationalAlert(val alertId: String) : Destination()
    /**
     * Requires only Parcelable, so any parcelable payload is accepted and its concrete type is not
     * checked here.
     */
    data class ErrorModal(val errorAlertData: Parcelable) : Destination()
    data class BonusModal(val sectionId: String, val bonus: SectionContentItem.ContentFeedItemBonus) : Destination()
    data class AlertModal(val alertModalData: AlertModalData) : Destination()
    data class CardSecurityModal(val alertModalData: AlertModalData) : Destination()

    //CELA Travel
    data class Travel(val bundle: Bundle?) : Destination()
    object TravelLocation : Destination()
    object TravelCalendar : Destination()
    object TravelHotelResults : Destination()
    object TravelHotelResultsFromLeft : Destination()
    object TravelSortAndFilter : Destination()
    object TravelHotelDetails : Destination()
    object TravelHotelDetailsV2 : Destination()
    object TravelRateComparison : Destination()
    object TravelReviews : Destination()
    object TravelAvailableRooms : Destination()
    object TravelCreateWallet : Destination()
    object TravelBookingForm : Destination()
    object TravelBookingPolicy : Destination()
    data class TravelBookingCancellation(val trackingSource: BookingCancellationTrackingSource) : Destination()
    object TravelBookingConfirmation : Destination()
    object TravelBookingFees : Destination()
    object TravelRoomUnavailable : Destination()
    /**
     * All four texts are required, and shouldPopToBookingFormWhenDismissed has no default, so each
     * caller must choose the dismissal behaviour explicitly.
     */
    data class TravelPriceChange(
        val header: String,
        val title: String,
        val body: String,
        val button: String,
        val shouldPopToBookingFormWhenDismissed: Boolean
    ) : Destination()
    object TravelSelectPaymentMethod : Destination()
    object TravelSelectEmail : Destination()
    object TravelBooking : Destination()
    object TravelHotelConfirmationNumber : Destination()
    object TravelPropertyFullScreenMap : Destination()

    // CELA Wallet
    object Wallet : Destination()

    //PB Core
    object Referral : Destination()
    object Activity : Destination()
    object PoweredBySettings : Destination()
    object LaunchCards : Destination()
    object Cards : Destination()
    object BoostEducationModal : Destination()
    object BoostBonusModal : Destination()
    /** The boosting card's explanation; [shouldHideFloatingActionCard] true hides the card. */
    data class BoostingExplanationModal(val floatingActionCard: FloatingActionCard, val shouldHideFloatingActionCard: (Boolean) -> Unit) : Destination()
    object UserProfile : Destination()
    /**
     * Bundle does not override equals, so equality of this and the other Bundle-carrying
     * destinations depends on bundle identity, not contents; for example, two ReferralCode values
     * built from separate bundles with the same keys are not equal.
     */
    data class ReferralCode(val bundle: Bundle?) : Destination()
    data class ReferralEntries(val isCompleted: Boolean) : Destination()
    data class TravelReferrals(val bundle: Bundle?) : Destination()
    data class LandingDialog(val bundle: Bundle?) : Destination()
    object TermsAndPolicies : Destination()
    object IssueType : Destination()
    object ClearIssueType : Destination()
    object DynamicForm : Destination()
    object AddPayPalAccount : Destination()
    data class AccountAndRouting(val bundle: Bundle?) : Destination()
    object ClearAccountAndRouting : Destination()
    data class PersonalInformation(val bundle: Bundle?) : Destination()
    data class ConnectVenmoAccount(val bundle: Bundle?) : Destination()
    object WhatIsVenmo : Destination()
    /**
     * Unlike the other Bundle destinations, this one also carries isFromTransfer, which has no
     * default, so every caller states whether it comes from a transfer.
     */
    data class Accounts(val bundle: Bundle?, val isFromTransfer: Boolean) : Destination()
    data class BankLink(val bundle: Bundle?) : Destination()
    /**
     * isFromDetails defaults to false, so MyBookings() and MyBookings(false) are equal values.
     */
    data class MyBookings(val isFromDetails: Boolean = false) : Destination()
    data class BookingDetails(val openedFromBookingForm: Boolean) : Destination()

    object SideMenu : Destination()
    object DebugSettings : Destination()
    object DonateModal : Destination()
    object TransferModal : Destination()
    object EditUser : Destination()
    object ChangePhoneNumber : Destination()
    data class InterstitialCashBackDeposit(val bundle: Bundle?) : Destination()
    data class InterstitialAlertModal(val bundle: Bundle?) : Destination()
    data class InterstitialBonus(val bundle: Bundle?) : Destination()
    data class TutorialBonus(val bundle: Bundle?) : Destination()

    /**
     * Pairs a ClearUpToDestination with an optional follow-up destination; nextDestination is
     * itself a Destination, so it may be another ClearUpTo, and null means no follow-up is given.
     */
    data class ClearUpTo(
        val clearUpToDestination: ClearUpToDestination,
        val nextDestination: Destination? = null
    ) : Destination()

    object OfferInterstitials : Destination()
}
