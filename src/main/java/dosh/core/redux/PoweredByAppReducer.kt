/*
 * Turns each dispatched action into the next PoweredByAppState by copying only the slice the
 * action touches; every other slice is shared with the previous state. handleAction is the sole
 * entry point: it supplies a default state for null, matches on the action type, and hands whole
 * families of actions to private helpers for the session, feeds, location search, accounts and
 * widgets. Nested updates go through small extension helpers, so feed entries, section items,
 * favorites and card linking are each rewritten in one place. Per-feed data sits in a map keyed by
 * FeedNavigation and is created on first use. An action that no branch names leaves the state
 * unchanged.
 */
package dosh.core.redux

import dosh.core.SectionContentItem
import dosh.core.SectionContentItem.ContentFeedItemBrandInfo
import dosh.core.SectionContentItem.ContentFeedItemSlideToRevealCard
import dosh.core.arch.redux.action.PoweredByOffersWidgetAction
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import dosh.core.model.DoshCardMatch
import dosh.core.model.OffersWidgetDetails
import dosh.core.model.OffersWidgetItem
import dosh.core.model.Section
import dosh.core.model.brand.OfferInterstitialState
import dosh.core.model.offers.OfferSharingState
import dosh.core.redux.action.AccountSummaryAction
import dosh.core.redux.action.AccountTransactionAction
import dosh.core.redux.action.AccountsAndCardsAction
import dosh.core.redux.action.BoostAction
import dosh.core.redux.action.CVVChanged
import dosh.core.redux.action.CardLinkConfigurationFailed
import dosh.core.redux.action.CardLinkConfigurationLoaded
import dosh.core.redux.action.CardTokenizationError
import dosh.core.redux.action.CardVaultingAction
import dosh.core.redux.action.CardsAction
import dosh.core.redux.action.ConsumerConfigurationAction
import dosh.core.redux.action.CoreLocationAction
import dosh.core.redux.action.EducationAction
import dosh.core.redux.action.ExpirationDateChange
import dosh.core.redux.action.FavoriteAction
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.FetchCardLinkConfiguration
import dosh.core.redux.action.LinkCard
import dosh.core.redux.action.LinkCardFailure
import dosh.core.redux.action.LinkCardSuccess
import dosh.core.redux.action.NumberChanged
import dosh.core.redux.action.OfferInterstitialActions
import dosh.core.redux.action.OfferSharingAction
import dosh.core.redux.action.OffersActions
import dosh.core.redux.action.OffersLocationSearchAction
import dosh.core.redux.action.ResetAppState
import dosh.core.redux.action.SessionAction
import dosh.core.redux.action.ToastAction
import dosh.core.redux.action.WelcomeOfferAction
import dosh.core.redux.action.ZipCodeChanged
import dosh.core.redux.appstate.AccountSummaryAppState
import dosh.core.redux.appstate.AccountsAppState
import dosh.core.redux.appstate.AccountsLoading
import dosh.core.redux.appstate.CardVaultingAppState
import dosh.core.redux.appstate.EducationAppState
import dosh.core.redux.appstate.FavoriteEntry
import dosh.core.redux.appstate.FeedAppState
import dosh.core.redux.appstate.FeedEntry
import dosh.core.redux.appstate.LinkCardAppState
import dosh.core.redux.appstate.LoadingType
import dosh.core.redux.appstate.OfferInterstitialsAppState
import dosh.core.redux.appstate.OfferSharingAppState
import dosh.core.redux.appstate.PagedData
import dosh.core.redux.appstate.PoweredByAppState
import dosh.core.redux.appstate.RequestAppState
import dosh.core.redux.appstate.SearchAppState
import dosh.core.redux.appstate.SessionAppState
import dosh.core.redux.appstate.WelcomeOfferAppState
import dosh.core.redux.appstate.WidgetEntry
import dosh.core.redux.appstate.offers.LocationSearchAppState
import org.rekotlin.Action

/**
 * Computes the next app state from an action. It never mutates the state it is given.
 */
class PoweredByAppReducer {

    /**
     * Only the first branch whose type matches runs. Some branches build a sub-state fresh and so
     * drop what it held: BraintreeTokenLoaded builds CardVaultingAppState from the token alone,
     * which clears any earlier error, and each EducationAction replaces the whole slice. Toasts
     * form a queue. Show appends at the end, and a null list becomes a one-item list.
     * ToastDisplayed drops the first, so the head is the oldest toast not yet reported shown. On a
     * null list, ToastDisplayed leaves it null.
     */
    fun handleAction(action: Action, state: PoweredByAppState?): PoweredByAppState {
        // A null state is replaced by the PoweredByAppState() defaults, so even the first action
        // is applied to a full state and the result is never null.
        val s = state ?: PoweredByAppState()
        return when (action) {
            is SessionAction -> session(action, s)
            is AccountSummaryAction.UserUpdateAccountSummaryAction ->
                s.copy(accountSummaryAppState = AccountSummaryAppState(action.userDisplayName, action.userProfileImage))
            is ConsumerConfigurationAction -> s.copy(consumerConfigurationAppState = s.consumerConfigurationAppState.let {
                // With no else, this when must name every ConsumerConfigurationAction subtype to
                // compile. UiOptionsUpdated sets feedTitle and showPoweredByDoshMessage together;
                // the other two subtypes set one field each.
                when (action) {
                    is ConsumerConfigurationAction.UpdateRewardsProgramName -> it.copy(programName = action.programName)
                    is ConsumerConfigurationAction.UpdateRewardsSummaryInfo -> it.copy(rewardsSummaryInfo = action.rewardsSummaryInfo)
                    is ConsumerConfigurationAction.UiOptionsUpdated -> it.copy(feedTitle = action.title, showPoweredByDoshMessage = action.showPoweredByDoshMessage)
                }
            })
            is CoreLocationAction.LocationUpdated -> s.copy(locationAppState = s.locationAppState.copy(usersLastKnownLocation = action.location))
            is CoreLocationAction.AddressUpdated -> s.copy(locationAppState = s.locationAppState.copy(usersLastKnownAddress = action.address))
            is FeedAction -> feed(action, s)
            is OfferInterstitialActions.OfferSelected -> s.select(action.deepLinkAction)
            is OfferInterstitialActions.NavigatingOutFromInterstitial -> s.interstitial(OfferInterstitialState.OUT_ENDED)
            is OfferInterstitialActions.ComingBackFromInterstitial -> s.interstitial(OfferInterstitialState.RETURNED)
            is OffersLocationSearchAction, is OffersActions -> s.copy(offersAppState = s.offersAppState.copy(
                locationSearchAppState = locationSearch(action, s.offersAppState.locationSearchAppState)
            ))
            is ResetAppState -> s.linkCard { LinkCardAppState(cardLinkConfiguration = it.cardLinkConfiguration) }
            is NumberChanged -> s.linkCard { it.copy(cardInfo = it.cardInfo.copy(number = action.number, match = DoshCardMatch.of(action.number, it.cardLinkConfiguration))) }
            is ExpirationDateChange -> s.linkCard { it.copy(cardInfo = it.cardInfo.copy(expDate = action.expirationDate)) }
            is CVVChanged -> s.linkCard { it.copy(cardInfo = it.cardInfo.copy(cvv = action.cvv)) }
            is ZipCodeChanged -> s.linkCard { it.copy(cardInfo = it.cardInfo.copy(zipCode = action.zipCode)) }
            is FetchCardLinkConfiguration -> s.linkCard { it.copy(isLoadingCardLinkConfiguration = true, cardLinkConfigurationError = null) }
            is CardLinkConfigurationLoaded -> s.linkCard { it.copy(cardLinkConfiguration = action.configuration, isLoadingCardLinkConfiguration = false) }
            is CardLinkConfigurationFailed -> s.linkCard { it.copy(cardLinkConfigurationError = action.error, isLoadingCardLinkConfiguration = false) }
            is LinkCard -> s.linkCard { it.copy(isLoading = true, response = null, error = null) }
            is LinkCardSuccess -> s.linkCard { it.copy(isLoading = false, response = action.response) }
            is LinkCardFailure -> s.linkCard { it.copy(isLoading = false, error = action.error) }
            is CardTokenizationError -> s.linkCard { it.copy(isLoading = false, error = action.error) }
            is CardVaultingAction -> s.copy(cardVaultingAppState = when (action) {
                is CardVaultingAction.FetchBraintreeConfiguration -> s.cardVaultingAppState.copy(isLoadingBraintreeToken = true, braintreeTokenError = null)
                is CardVaultingAction.BraintreeTokenLoaded -> CardVaultingAppState(braintreeToken = action.token)
                is CardVaultingAction.BraintreeTokenFailed -> CardVaultingAppState(braintreeTokenError = action.error)
            })
            is AccountsAndCardsAction, is CardsAction -> s.copy(accountsAppState = accounts(action, s.accountsAppState))
            is AccountTransactionAction -> s.copy(transactionSummaryAppState = s.transactionSummaryAppState.let {
                // LoadMoreItems sets loadingMore to whether the stored pagination has a next page,
                // so with no pagination it is false. Loaded makes the page itself the new state.
                // With append, items are the old ones followed by the page's, and the held
                // pendingTransactions are kept; without append, the page replaces both. For
                // example, 10 items held plus a 5-item page with append gives 15. Loaded and
                // Failed clear both loading flags, and ScreenViewed changes nothing.
                when (action) {
                    is AccountTransactionAction.Refresh -> it.copy(itemsLoading = true, error = null)
                    is AccountTransactionAction.LoadMoreItems -> it.copy(loadingMore = it.pagination?.hasNextPage == true)
                    is AccountTransactionAction.Loaded -> action.page.copy(
                        items = if (action.append) it.items.orEmpty() + action.page.items.orEmpty() else action.page.items,
                        pendingTransactions = if (action.append) it.pendingTransactions else action.page.pendingTransactions,
                        itemsLoading = false, loadingMore = false, error = null
                    )
                    is AccountTransactionAction.Failed -> it.copy(itemsLoading = false, loadingMore = false, error = action.error)
                    is AccountTransactionAction.ScreenViewed -> it
                }
            })
            is EducationAction -> s.copy(educationAppState = when (action) {
                is EducationAction.LoadEducationalAlert -> EducationAppState()
                is EducationAction.AlertLoaded -> EducationAppState(alert = action.alert)
                is EducationAction.AlertFailed -> EducationAppState(error = action.error)
            })
            is BoostAction.Activation -> s.activated(action.offerItemActivationDetails.activationId, true)
            is BoostAction.ProductOfferActivation -> s.activated(action.offerItemActivationDetails.activationId, true)
            is BoostAction.ActivationFailed -> s.activated(action.activationId, false)
            is WelcomeOfferAction -> s.copy(welcomeOfferAppState = s.welcomeOfferAppState.let {
                // Success sets shouldDismiss and leaves error as earlier actions left it.
                // ErrorHandled clears just the error, Reset rebuilds the slice from defaults, and
                // ModalShown changes nothing.
                when (action) {
                    is WelcomeOfferAction.ActivateWelcomeOffer -> it.copy(loading = true, error = null)
                    is WelcomeOfferAction.ActivateWelcomeOfferSuccess -> it.copy(loading = false, shouldDismiss = true)
                    is WelcomeOfferAction.ActivateWelcomeOfferFailed -> it.copy(loading = false, error = action.error)
                    is WelcomeOfferAction.ActivateWelcomeOfferErrorHandled -> it.copy(error = null)
                    is WelcomeOfferAction.Reset -> WelcomeOfferAppState()
                    is WelcomeOfferAction.ModalShown -> it
                }
            })
            is FavoriteAction.AttemptToFavoriteBrand -> s.favorite(action.brandId) { it.copy(isRequestInFlight = true, wasAttemptToFavoriteSuccessful = null) }
            is FavoriteAction.AttemptToUnFavoriteBrand -> s.favorite(action.brandId) { it.copy(isRequestInFlight = true, wasAttemptToFavoriteSuccessful = null) }
            is FavoriteAction.AttemptSucceeded -> s.favorite(action.brandId) { FavoriteEntry(action.isFavorite, false, true) }
            is FavoriteAction.AttemptFailed -> s.favorite(action.brandId) { it.copy(isRequestInFlight = false, wasAttemptToFavoriteSuccessful = false) }
            is FavoriteAction.ClearSuccessfulAttempt -> s.favorite(action.brandId) { it.copy(wasAttemptToFavoriteSuccessful = null) }
            is OfferSharingAction.Initialize -> s.copy(offerSharingAppState = OfferSharingAppState(action.source, OfferSharingState.INITIALIZED))
            is OfferSharingAction.Reset -> s.copy(offerSharingAppState = null)
            is ToastAction.Show -> s.copy(errorAppState = s.errorAppState.copy(toastMessages = s.errorAppState.toastMessages.orEmpty() + action.toast))
            is ToastAction.ToastDisplayed -> s.copy(errorAppState = s.errorAppState.copy(toastMessages = s.errorAppState.toastMessages?.drop(1)))
            is PoweredByOffersWidgetAction -> widget(action, s)
            else -> s
        }
    }

    /**
     * UserConfigurationFetched replaces the session and feature slices with the response's values.
     * UserConfigurationError only marks the session unauthenticated and keeps its other fields. A
     * new token fetcher resets the session to defaults and sets shouldRefreshOnFeedShow, which
     * only a MAIN_FEED Refresh sets back to false. UserCleared starts from PoweredByAppState
     * defaults and carries over only location, account summary, consumer configuration and the
     * certificate pinning flag. Feed entries, cards, favorites, widgets and toasts therefore all
     * go back to their defaults.
     */
    private fun session(action: SessionAction, s: PoweredByAppState) = when (action) {
        is SessionAction.UserConfigurationFetched -> action.response.let {
            s.copy(sessionAppState = SessionAppState(it.authenticated, it.sandboxToken, it.offersLocked), featureAppState = it.features)
        }
        is SessionAction.UserConfigurationError -> s.copy(sessionAppState = s.sessionAppState.copy(authenticated = false))
        is SessionAction.SessionTokenFetcherUpdated ->
            s.copy(sessionAppState = SessionAppState(), feedAppState = s.feedAppState.copy(shouldRefreshOnFeedShow = true))
        // The account summary was set by authorize() just before; what the host configured stays too.
        is SessionAction.UserCleared -> PoweredByAppState(
            locationAppState = s.locationAppState,
            accountSummaryAppState = s.accountSummaryAppState,
            consumerConfigurationAppState = s.consumerConfigurationAppState,
            feedAppState = FeedAppState(certificatePinningEnabled = s.feedAppState.certificatePinningEnabled, shouldRefreshOnFeedShow = true)
        )
    }

    /**
     * Most branches go through entry, so an action for a feed with no entry yet creates one.
     * Branches that start a new query (Refresh, RefreshForSegment, ApplyFilters, RemoveFilter,
     * Search, ClearSearch) put in a new PagedData(loading = true), so the old items, cursor and
     * error are not copied over. Failed, by contrast, keeps the items and only records the error.
     * RemoveFilter takes the option id out of every selector and drops selectors left empty:
     * [a:[x,y], b:[x]] minus x gives [a:[y]]. Subtypes not listed fall to else and change nothing.
     */
    private fun feed(action: FeedAction, s: PoweredByAppState): PoweredByAppState = when (action) {
        is FeedAction.UpdateCertificatePinningEnabled -> s.copy(feedAppState = s.feedAppState.copy(certificatePinningEnabled = action.isEnabled))
        is FeedAction.NavigateToContentFeed -> s.entry(action.feedNavigation) { it }
        is FeedAction.Refresh -> s.entry(action.feedNavigation) { it.copy(pagedData = PagedData(loading = true)) }.let {
            // Only a refresh of MAIN_FEED clears shouldRefreshOnFeedShow; refreshing another feed
            // leaves it set.
            if (action.feedNavigation == FeedNavigation.MAIN_FEED) it.copy(feedAppState = it.feedAppState.copy(shouldRefreshOnFeedShow = false)) else it
        }
        is FeedAction.LoadMore -> s.entry(action.feedNavigation) {
            // A page is requested only when there is a cursor from the last Loaded and no load is
            // running. Otherwise the entry is returned unchanged, so a repeat LoadMore during a
            // load, or one after the last page (null cursor), does nothing.
            if (it.pagedData.cursor != null && !it.pagedData.loading) it.copy(pagedData = it.pagedData.copy(loading = true)) else it
        }
        is FeedAction.RefreshForSegment -> s.entry(action.feedNavigation) {
            // Only segmentId changes in feedContext; filters and search stay as they are.
            it.copy(feedContext = it.feedContext.copy(segmentId = action.segmentId), pagedData = PagedData(loading = true))
        }
        is FeedAction.ApplyFilters -> s.entry(action.feedNavigation) { it.copy(showByOptions = action.options, pagedData = PagedData(loading = true)) }
        is FeedAction.RemoveFilter -> s.entry(action.feedNavigation) { entry ->
            entry.copy(
                showByOptions = entry.showByOptions?.map { it.copy(options = it.options - action.optionId) }?.filter { it.options.isNotEmpty() },
                pagedData = PagedData(loading = true)
            )
        }
        is FeedAction.Search -> s.entry(action.feedNavigation) {
            // The raw term and both locations go into searchAppState. The displayed location is
            // only the normalized location's name, so without one it shows null even when a raw
            // location was given.
            it.copy(
                searchAppState = SearchAppState(action.term, action.location, action.locationNormalized),
                searchTermToDisplay = action.term,
                searchLocationToDisplay = action.locationNormalized?.name,
                pagedData = PagedData(loading = true)
            )
        }
        is FeedAction.ClearSearch -> s.entry(action.feedNavigation) {
            it.copy(searchAppState = SearchAppState(), searchTermToDisplay = null, searchLocationToDisplay = null, pagedData = PagedData(loading = true))
        }
        is FeedAction.Loaded -> s.entry(action.feedNavigation) {
            // The page's cursor always replaces the old one, so a null cursor here stops later
            // LoadMore calls. A page that does not append and brings no inline header clears the
            // held one. The feed header, floating card, empty state and feedContext are taken from
            // the page even when null, so a feedContext set by RefreshForSegment is replaced by
            // the page's.
            it.copy(
                pagedData = PagedData(if (action.append) appendPage(it.pagedData.items.orEmpty(), action.sections) else action.sections, cursor = action.cursor),
                // A next page keeps the feed's header when it brings none.
                inlineHeader = action.inlineHeader ?: it.inlineHeader.takeIf { action.append },
                contentFeedHeader = action.contentFeedHeader,
                floatingActionCard = action.floatingActionCard,
                emptyState = action.emptyState,
                feedContext = action.feedContext
            )
        }.let { loaded ->
            // Brands listed in the page give the favorites their starting value (a past attempt's result seen); an attempt in flight keeps its own.
            val favorites = action.sections.flatMap { it.content.items.orEmpty() }.filterIsInstance<ContentFeedItemBrandInfo>()
                .filter { loaded.brandFavorites[it.id]?.isRequestInFlight != true }
                .associate { it.id to (loaded.brandFavorites[it.id] ?: FavoriteEntry()).copy(isFavorite = it.isFavorite, wasAttemptToFavoriteSuccessful = null) }
            // Only this action's sections are scanned, so with append, the brands of earlier pages
            // keep their entries. Each listed brand without a request in flight gets isFavorite
            // from the page and its attempt result cleared; map + then overrides just those ids.
            // For example, if the page lists A and B while A's favorite request is in flight, only
            // B is written. A brand listed twice takes its last listing's value.
            loaded.copy(brandFavorites = loaded.brandFavorites + favorites)
        }
        is FeedAction.Failed -> s.entry(action.feedNavigation) { it.copy(pagedData = it.pagedData.copy(loading = false, error = action.error)) }
        is FeedAction.ActionFailed -> s.entry(action.feedNavigation) { it.copy(actionError = action.error) }
        is FeedAction.ActionErrorHandled -> s.entry(action.feedNavigation) { it.copy(actionError = null) }
        is FeedAction.RemoveSectionAction -> s.sections(action.feedNavigation) { sections -> sections.filter { it.id != action.sectionId } }
        // Every feed that lists an unfavorited brand drops it, so the successful attempt stays until a page lists the brand again.
        is FeedAction.RemoveOfferAction -> s.items(action.feedNavigation, action.sectionId, keep = { it.id != action.itemId })
        is FeedAction.ActivateOfferRevealed -> s.items(action.feedNavigation, null, matching = { it.id == action.offerId && it is ContentFeedItemSlideToRevealCard }) {
            (it as ContentFeedItemSlideToRevealCard).copy(isRevealed = true)
        }
        is FeedAction.UpdateListToReflectFavorite -> s.brandInfo(action.feedNavigation, action.sectionId, action.brandId, true)
        is FeedAction.UpdateListToReflectUnFavorite -> s.brandInfo(action.feedNavigation, action.sectionId, action.brandId, false)
        is FeedAction.Close -> s.copy(feedAppState = s.feedAppState.copy(entries = s.feedAppState.entries - action.feedNavigation))
        is FeedAction.DeepLinkActionTrigger -> (action.deepLinkAction as? DeepLinkAction.OfferInterstitials)?.let { s.select(it) } ?: s
        else -> s
    }

    /**
     * Serves both OffersLocationSearchAction and OffersActions; else covers their unlisted
     * subtypes. A blank query (empty or whitespace) clears loading and results, while any other
     * query only sets loading and keeps the old list until LocationsLoaded. LocationsFailed drops
     * the list without setting an error, unlike VenuesFailed. ShowOfferMapAction leaves loading
     * untouched. MapExited clears the map fields, error and loading but keeps locations.
     */
    private fun locationSearch(action: Action, l: LocationSearchAppState) = when (action) {
        is OffersLocationSearchAction.SearchLocationAction ->
            if (action.query.isBlank()) l.copy(loading = false, locations = null) else l.copy(loading = true)
        is OffersLocationSearchAction.LocationsLoaded -> l.copy(loading = false, locations = action.locations)
        is OffersLocationSearchAction.LocationsFailed -> l.copy(loading = false, locations = null)
        is OffersLocationSearchAction.ResetError -> l.copy(error = null)
        is OffersLocationSearchAction.ShowOfferMapAction -> l.copy(mapTitle = action.title, categories = action.categories, venues = action.venues, error = null)
        is OffersActions.MapVenues -> l.copy(loading = true)
        is OffersActions.VenuesLoaded -> l.copy(loading = false, venues = action.venues, error = null)
        // The map shows an error only together with venues.
        is OffersActions.VenuesFailed -> l.copy(loading = false, venues = l.venues.orEmpty(), error = action.error)
        is OffersActions.MapExited -> l.copy(mapTitle = null, categories = null, venues = null, error = null, loading = false)
        else -> l
    }

    /**
     * Load and Refresh differ only in the LoadingType they record. Loaded and Failed keep that
     * type and only clear isLoading, and Loaded leaves any accountsError in place. A de-link
     * success removes every card with the de-linked cardId, and a rename success swaps the
     * returned card in at each matching cardId. The delink and setCardName slices are rebuilt
     * fresh on start, success and failure, and ErrorHandled clears both errors at once.
     */
    private fun accounts(action: Action, a: AccountsAppState) = when (action) {
        is AccountsAndCardsAction.Load -> a.copy(accountsLoading = AccountsLoading(true, LoadingType.FETCH), accountsError = null)
        is AccountsAndCardsAction.Refresh -> a.copy(accountsLoading = AccountsLoading(true, LoadingType.REFRESH), accountsError = null)
        is AccountsAndCardsAction.Loaded -> a.copy(cards = action.cards, accountsLoading = a.accountsLoading.copy(isLoading = false))
        is AccountsAndCardsAction.Failed -> a.copy(accountsError = action.error, accountsLoading = a.accountsLoading.copy(isLoading = false))
        is CardsAction.DeLink.Load -> a.copy(delink = RequestAppState(loading = true))
        is CardsAction.DeLink.Success -> a.copy(cards = a.cards.filter { it.cardId != action.card.cardId }, delink = RequestAppState())
        is CardsAction.DeLink.Failure -> a.copy(delink = RequestAppState(error = action.error))
        is CardsAction.SetCardName.Set -> a.copy(setCardName = RequestAppState(loading = true))
        is CardsAction.SetCardName.Success ->
            a.copy(cards = a.cards.map { if (it.cardId == action.card.cardId) action.card else it }, setCardName = RequestAppState())
        is CardsAction.SetCardName.Failure -> a.copy(setCardName = RequestAppState(error = action.error))
        is CardsAction.ErrorHandled -> a.copy(delink = a.delink.copy(error = null), setCardName = a.setCardName.copy(error = null))
        else -> a
    }

    /**
     * Keeps one WidgetEntry per widgetId. Loaded replaces the entry with one holding only the
     * details, so an earlier error is dropped. Failed stops fetching and records the error while
     * keeping any details held. LoadOffersWidget never changes state in this reducer.
     */
    private fun widget(action: PoweredByOffersWidgetAction, s: PoweredByAppState): PoweredByAppState {
        val widgets = s.poweredByOffersWidgetAppState.widgets
        val entry = when (action) {
            is PoweredByOffersWidgetAction.FetchOffersWidget -> widgets[action.widgetId].let {
                // A fetch for a widget that is already fetching is ignored unless force is set,
                // and s is returned untouched. With force, the entry stays fetching and is written
                // again. A missing entry starts from WidgetEntry().
                if (!action.force && it?.fetching == true) return s
                (it ?: WidgetEntry()).copy(fetching = true)
            }
            is PoweredByOffersWidgetAction.OffersWidgetLoaded -> WidgetEntry(widgetDetails = action.widgetDetails)
            is PoweredByOffersWidgetAction.OffersWidgetFailed -> (widgets[action.widgetId] ?: WidgetEntry()).copy(fetching = false, error = action.error)
            is PoweredByOffersWidgetAction.LoadOffersWidget -> return s
        }
        // The LoadOffersWidget branch exists only to keep this when exhaustive; that action
        // already returned above.
        val id = when (action) {
            is PoweredByOffersWidgetAction.FetchOffersWidget -> action.widgetId
            is PoweredByOffersWidgetAction.OffersWidgetLoaded -> action.widgetId
            is PoweredByOffersWidgetAction.OffersWidgetFailed -> action.widgetId
            is PoweredByOffersWidgetAction.LoadOffersWidget -> action.widgetId
        }
        // Adding the pair adds or replaces only this id's entry.
        return s.copy(poweredByOffersWidgetAppState = s.poweredByOffersWidgetAppState.copy(widgets = widgets + (id to entry)))
    }

    /**
     * Looks up the entry for feedNavigation, or creates a new FeedEntry(feedNavigation) when there
     * is none. It passes the entry through update and stores the result under the same key. An
     * identity update, as NavigateToContentFeed uses, therefore only makes sure the entry exists.
     */
    private fun PoweredByAppState.entry(feedNavigation: FeedNavigation, update: (FeedEntry) -> FeedEntry) = copy(
        feedAppState = feedAppState.copy(
            entries = feedAppState.entries + (feedNavigation to update(feedAppState.entries[feedNavigation] ?: FeedEntry(feedNavigation)))
        )
    )

    /**
     * When the entry has no items, update is not called and items stay null.
     */
    private fun PoweredByAppState.sections(feedNavigation: FeedNavigation, update: (List<Section>) -> List<Section>) =
        entry(feedNavigation) { it.copy(pagedData = it.pagedData.copy(items = it.pagedData.items?.let(update))) }

    /** Keeps the items of section [sectionId] (of every section when null) that pass [keep], after [change] on those [matching]. */
    private fun PoweredByAppState.items(
        feedNavigation: FeedNavigation,
        sectionId: String?,
        keep: (SectionContentItem) -> Boolean = { true },
        matching: (SectionContentItem) -> Boolean = { false },
        change: (SectionContentItem) -> SectionContentItem = { it }
    ) = sections(feedNavigation) { sections ->
        sections.map { section ->
            if (sectionId != null && section.id != sectionId) section
            else section.withItems(section.content.items?.filter(keep)?.map { if (matching(it)) change(it) else it })
        }
    }

    /**
     * Only brand-info items with brandId in section sectionId change; the same brand in other
     * sections or feeds keeps its flag. The type test in matching is what makes the cast in change
     * hold.
     */
    private fun PoweredByAppState.brandInfo(feedNavigation: FeedNavigation, sectionId: String, brandId: String, isFavorite: Boolean) =
        items(feedNavigation, sectionId, matching = { it.id == brandId && it is ContentFeedItemBrandInfo }) {
            (it as ContentFeedItemBrandInfo).copy(isFavorite = isFavorite)
        }

    /** A next page whose first section has the last section's id continues it: its items join that section under its one title. */
    private fun appendPage(sections: List<Section>, page: List<Section>): List<Section> {
        val last = sections.lastOrNull()
        val first = page.firstOrNull()
        // For example, held [S1, S2] and a page [S2b, S3], where S2b has S2's id, give [S1, S2
        // with its items then S2b's, S3]. S2 keeps its other fields, and S2b's other fields are
        // dropped. An empty side, or differing ids, just concatenates the lists.
        return if (last == null || first == null || last.id != first.id) sections + page
        else sections.dropLast(1) + last.withItems(last.content.items.orEmpty() + first.content.items.orEmpty()) + page.drop(1)
    }

    /**
     * Each subtype is rebuilt through its own copy, so every Section subtype needs a branch here;
     * a new subtype fails to compile until it is added. Null items are stored as null.
     */
    private fun Section.withItems(items: List<SectionContentItem>?) = Section.Content(items).let {
        when (this) {
            is Section.Standard -> copy(content = it)
            is Section.Timed -> copy(content = it)
            is Section.Default -> copy(content = it)
        }
    }

    /**
     * A selection replaces any earlier interstitial whole and starts at SELECTED. Both
     * OfferSelected and a feed deep link that is an OfferInterstitials land here.
     */
    private fun PoweredByAppState.select(link: DeepLinkAction.OfferInterstitials) = copy(
        offerInterstitialsAppState = OfferInterstitialsAppState(
            link.offerInterstitials, link.logo, link.analytics, link.deepLinkAction, OfferInterstitialState.SELECTED
        )
    )

    /**
     * Changes only the phase. With no interstitial selected the slice stays null, so leave and
     * return actions before a selection do nothing.
     */
    private fun PoweredByAppState.interstitial(state: OfferInterstitialState) =
        copy(offerInterstitialsAppState = offerInterstitialsAppState?.copy(offerInterstitialState = state))

    /**
     * All card-link branches go through here. ResetAppState uses it to rebuild the slice keeping
     * only cardLinkConfiguration, so card details, loading flags and errors go back to defaults.
     */
    private fun PoweredByAppState.linkCard(update: (LinkCardAppState) -> LinkCardAppState) = copy(linkCardAppState = update(linkCardAppState))

    /**
     * true adds the activation id to activatedOffers and false removes it, so a failure undoes an
     * earlier activation of the same id. The same flag is then written into each loaded offers
     * widget.
     */
    private fun PoweredByAppState.activated(activationId: String, activated: Boolean) = copy(
        boostAppState = boostAppState.copy(
            activatedOffers = if (activated) boostAppState.activatedOffers + (activationId to true) else boostAppState.activatedOffers - activationId
        ),
        // The widgets that list the offer show it activated too.
        poweredByOffersWidgetAppState = poweredByOffersWidgetAppState.copy(widgets = poweredByOffersWidgetAppState.widgets.mapValues { (_, entry) ->
            val details = entry.widgetDetails as? OffersWidgetDetails.OffersWidget ?: return@mapValues entry
            entry.copy(widgetDetails = details.copy(offerItems = details.offerItems?.map { offer ->
                val item = (offer as OffersWidgetItem.OffersWidgetItemActivation).item
                // For example, activating a1 sets activated = true on every widget item whose
                // activation id is a1; items with other ids are kept as the same object.
                if (item.offerItemActivationDetails.activationId != activationId) offer
                else offer.copy(item = item.copy(offerItemActivationDetails = item.offerItemActivationDetails.copy(activated = activated)))
            }))
        })
    )

    /**
     * Reads the brand's entry, or a default FavoriteEntry when it has none, and writes back the
     * result of update; other brands' entries stay as they were.
     */
    private fun PoweredByAppState.favorite(brandId: String, update: (FavoriteEntry) -> FavoriteEntry) =
        copy(brandFavorites = brandFavorites + (brandId to update(brandFavorites[brandId] ?: FavoriteEntry())))
}
