/*
 * The root ReKotlin state and most of its slices. PoweredByAppState holds one field per feature,
 * and every field has a default, so PoweredByAppState() with no arguments builds the initial
 * state. Three slices are nullable and start absent: featureAppState, offerInterstitialsAppState
 * and offerSharingAppState. Maps hold widget entries, brand favorites and boost activations by
 * String key. OfferInterstitials and its nested texts use @Parcelize so they can be written to a
 * Parcel.
 */
package dosh.core.redux.appstate

import android.os.Parcelable
import dosh.core.Location
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.Image
import dosh.core.model.OffersWidgetDetails
import dosh.core.model.brand.OfferInterstitialState
import dosh.core.model.feed.Analytic
import dosh.core.model.offers.OfferSharingSource
import dosh.core.model.offers.OfferSharingState
import dosh.core.redux.appstate.offers.OffersAppState
import kotlinx.android.parcel.Parcelize

/**
 * Last known location and address, both null by default.
 */
data class LocationAppState(val usersLastKnownLocation: Location? = null, val usersLastKnownAddress: Address? = null)

/**
 * User name and profile image url, both null by default.
 */
data class AccountSummaryAppState(val name: String? = null, val profileImageUrl: String? = null)

/** [programName] is set by the host; [feedTitle] comes with the UI options. */
data class ConsumerConfigurationAppState(
    val programName: String? = null,
    val rewardsSummaryInfo: String? = null,
    val feedTitle: String? = null,
    val showPoweredByDoshMessage: Boolean = true
)

/**
 * One widget's fetch status: a fetching flag, the error, and the loaded details.
 */
data class WidgetEntry(val fetching: Boolean = false, val error: Throwable? = null, val widgetDetails: OffersWidgetDetails? = null)

/**
 * Widgets keyed by a String, empty by default.
 */
data class PoweredByOffersWidgetAppState(val widgets: Map<String, WidgetEntry> = emptyMap())

/** [authenticated] is null until the user configuration says. */
data class SessionAppState(val authenticated: Boolean? = null, val sandboxToken: Boolean = false, val offersLocked: Boolean? = null)

/** [variables] is a LinkedHashMap, as the link-card screen reads it. */
data class Feature(val enabled: Boolean, val variables: LinkedHashMap<String, Any>? = null)

/**
 * Four optional features, all null by default; UserConfiguration carries a non-null
 * FeatureAppState.
 */
data class FeatureAppState(
    val instantOffersIcon: Feature? = null,
    val cardLinkRegistration: Feature? = null,
    val search: Feature? = null,
    val boost: Feature? = null
)

/** The user configuration the session precondition fetches. */
data class UserConfiguration(val authenticated: Boolean, val sandboxToken: Boolean, val offersLocked: Boolean, val features: FeatureAppState)

/**
 * Welcome offer request status; shouldDismiss starts false.
 */
data class WelcomeOfferAppState(val loading: Boolean = false, val error: Throwable? = null, val shouldDismiss: Boolean = false)

/** The texts of the interstitial screens: [out] before leaving for the offer, [in] on coming back. */
@Parcelize
data class OfferInterstitials(val out: Out?, val `in`: In?) : Parcelable {
    /**
     * Out requires a title, a steps prefix and a list of steps; the suffix and button title may be
     * null.
     */
    @Parcelize
    data class Out(val title: String, val stepsPrefix: String, val steps: List<String>, val stepsSuffix: String?, val buttonTitle: String?) : Parcelable

    /**
     * In requires a title, a terms prefix and the terms text; only the button title may be null.
     */
    @Parcelize
    data class In(val title: String, val termsPrefix: String, val termsAndConditions: String, val buttonTitle: String?) : Parcelable
}

/** Filled from the selected offer's interstitial link before its screen opens. */
data class OfferInterstitialsAppState(
    val offerInterstitials: OfferInterstitials?,
    val logo: Image?,
    val analytics: List<Analytic>?,
    val deepLinkAction: DeepLinkAction?,
    val offerInterstitialState: OfferInterstitialState
)

/**
 * isFavorite and wasAttemptToFavoriteSuccessful have three states: null by default, then true or
 * false. isRequestInFlight starts false.
 */
data class FavoriteEntry(val isFavorite: Boolean? = null, val isRequestInFlight: Boolean = false, val wasAttemptToFavoriteSuccessful: Boolean? = null)

/** Activation ids the user activated in this session. */
data class BoostAppState(val activatedOffers: Map<String, Boolean> = emptyMap())

/**
 * Both fields are required, but this slice is nullable on PoweredByAppState and starts null.
 */
data class OfferSharingAppState(val source: OfferSharingSource, val state: OfferSharingState)

/**
 * Implements BaseAppState so ReKotlin's Store accepts it. Data class copy() replaces one slice and
 * reuses the references to all the others.
 */
data class PoweredByAppState(
    val sessionAppState: SessionAppState = SessionAppState(),
    val featureAppState: FeatureAppState? = null,
    val locationAppState: LocationAppState = LocationAppState(),
    val accountSummaryAppState: AccountSummaryAppState = AccountSummaryAppState(),
    val consumerConfigurationAppState: ConsumerConfigurationAppState = ConsumerConfigurationAppState(),
    val feedAppState: FeedAppState = FeedAppState(),
    val welcomeOfferAppState: WelcomeOfferAppState = WelcomeOfferAppState(),
    val offersAppState: OffersAppState = OffersAppState(),
    val offerInterstitialsAppState: OfferInterstitialsAppState? = null,
    val brandFavorites: Map<String, FavoriteEntry> = emptyMap(),
    val boostAppState: BoostAppState = BoostAppState(),
    val educationAppState: EducationAppState = EducationAppState(),
    val offerSharingAppState: OfferSharingAppState? = null,
    val errorAppState: ErrorAppState = ErrorAppState(),
    val transactionSummaryAppState: TransactionSummaryAppState = TransactionSummaryAppState(),
    val accountsAppState: AccountsAppState = AccountsAppState(),
    val linkCardAppState: LinkCardAppState = LinkCardAppState(),
    val cardVaultingAppState: CardVaultingAppState = CardVaultingAppState(),
    val poweredByOffersWidgetAppState: PoweredByOffersWidgetAppState = PoweredByOffersWidgetAppState()
) : BaseAppState
