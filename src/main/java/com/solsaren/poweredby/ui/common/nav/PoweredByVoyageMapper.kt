/*
 * Maps navigation requests, expressed as Destination values, to VoyageMap results that say how to
 * reach them: a nav-graph id with an argument bundle and transition, a generated NavDirections
 * action, a deep link already consumed, or a not-found message. checkForCommonDestination covers
 * destinations it resolves without regard to the current screen. buildAvailableMaps registers one
 * resolver lambda per screen id for moves that only make sense from that screen. Deep links are
 * offered to the injected PoweredByDeepLinkHandler first wherever the code consults it. When it
 * does not report true, the request falls back to the base VoyageMapper or ends as
 * DirectionsNotFound.
 */
package com.solsaren.poweredby.ui.common.nav

import androidx.navigation.NavDirections
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.VoyageMap
import com.solsaren.poweredby.core.nav.VoyageMapper
import com.solsaren.poweredby.ui.AccountActivityFragmentDirections
import com.solsaren.poweredby.ui.PoweredByDeepLinkHandler
import com.solsaren.poweredby.ui.alerts.DoshAlertModalFragmentArgs
import com.solsaren.poweredby.ui.alerts.DoshAlertModalFragmentDirections
import com.solsaren.poweredby.ui.brand.restrictions.OfferRestrictionsModalFragmentArgs
import com.solsaren.poweredby.ui.cardlinking.LinkCardFragmentArgs
import com.solsaren.poweredby.ui.cardlinking.LinkCardFragmentDirections
import com.solsaren.poweredby.ui.cardlinking.LinkCardSuccessFragmentDirections
import com.solsaren.poweredby.ui.common.modals.ErrorAlertData
import com.solsaren.poweredby.ui.common.modals.ErrorModalFragment
import com.solsaren.poweredby.ui.feed.contentfeed.ContentFeedFragmentArgs
import com.solsaren.poweredby.ui.feed.contentfeed.PoweredByContentFeedFragmentDirections
import com.solsaren.poweredby.ui.feed.filter.FeedFilterModalFragmentArgs
import com.solsaren.poweredby.ui.feed.search.SearchCriteriaFeedFragmentArgs
import com.solsaren.poweredby.ui.offers.map.OffersMapFragmentArgs
import com.solsaren.poweredby.ui.onboarding.education.EducationalAlertDialogFragmentArgs
import dosh.core.DoshAnimation
import dosh.core.deeplink.DeepLinkAction

/**
 * The handler defaults to the one held by the PoweredByDosh singleton, read once when the mapper
 * is constructed. The safe calls make it null when there is no instance or no dependencies. With a
 * null handler every `== true` check below fails, so deep links fall through to the base class or
 * to DirectionsNotFound.
 */
class PoweredByVoyageMapper(
    private val deepLinkHandler: PoweredByDeepLinkHandler? = PoweredByDosh.getInstance()?.dependencies?.deepLinkHandler
) : VoyageMapper() {
    /**
     * Resolves a destination to a graph id plus a Safe Args bundle built from the destination's
     * fields, or to a NavDirections action for add-another-card. Deep links with some action types
     * are first offered to the handler. Anything not matched here, and any deep link the handler
     * declines, is passed to the base implementation, so this override only adds to or replaces
     * the base behaviour for the listed cases.
     */
    override fun checkForCommonDestination(destination: Destination): VoyageMap {
        return when (destination) {
            is Destination.WelcomeOffer -> VoyageMap.DestinationIdFound(R.id.welcomeOfferModalFragment, transition = DoshAnimation.TRANSFER)
            // The bonus and the boosting card's explanation are shown by the boost education.
            is Destination.BoostEducationModal, is Destination.BoostBonusModal, is Destination.BoostingExplanationModal -> VoyageMap.DestinationIdFound(R.id.boostEducationFragment, transition = DoshAnimation.TRANSFER)
            is Destination.ErrorModal -> {
                // The `as` cast requires errorAlertData to be an ErrorAlertData at runtime; any
                // other type throws ClassCastException here instead of returning a map.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_error_modal,
                    ErrorModalFragment.getArguments(destination.errorAlertData as ErrorAlertData),
                    transition = DoshAnimation.TRANSFER
                )
            }
            is Destination.AlertModal -> {
                // Alert data goes through the generated Safe Args builder and is turned into a
                // Bundle, so the target fragment reads it back through DoshAlertModalFragmentArgs.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_alert_modal,
                    DoshAlertModalFragmentArgs.Builder(destination.alertModalData).build().toBundle(),
                    transition = DoshAnimation.TRANSFER
                )
            }
            is Destination.OfferRestrictions -> {
                // No transition is passed here, so this modal gets whatever default
                // DestinationIdFound declares rather than TRANSFER.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_offer_restriction_modal,
                    OfferRestrictionsModalFragmentArgs.Builder(destination.inlineOffer)
                        .build().toBundle()
                )
            }
            is Destination.ContentFeed -> {
                // The same graph id and slide transition are reused below when a feed deep link is
                // converted to a content feed, so both routes open the same screen.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_content_feed,
                    ContentFeedFragmentArgs.Builder(destination.action).build().toBundle(),
                    transition = DoshAnimation.SLIDE_IN_RIGHT_OUT_LEFT
                )
            }
            is Destination.EducationalAlert -> {
                // Only the alert id is sent; the dialog is expected to look up its content from
                // that id.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_educational_alert,
                    EducationalAlertDialogFragmentArgs.Builder(destination.alertId).build().toBundle(),
                    transition = DoshAnimation.FADE
                )
            }
            is Destination.CardLink -> {
                // The add-another-card case uses an action generated for the link-card-success
                // screen. It therefore assumes the user is on that screen; the other case opens
                // the card-link modal with the link context from anywhere.
                if (destination.isAddAnotherCard) {
                    VoyageMap.DirectionsFound(LinkCardSuccessFragmentDirections.actionLinkCardSuccessToCardLinkFragment())
                } else {
                    VoyageMap.DestinationIdFound(
                        R.id.dosh_nav_graph_card_link_modal,
                        LinkCardFragmentArgs.Builder(destination.linkContext).build().toBundle(),
                        transition = DoshAnimation.FADE
                    )
                }

            }
            is Destination.DeepLink -> {
                // A null action yields a null deepLinkAction, which matches none of the listed
                // types and lands in the else branch that defers to the base class.
                when (val deepLinkAction = destination.action?.deepLinkAction) {
                    is DeepLinkAction.WebLink,
                    is DeepLinkAction.OfferInterstitials,
                    is DeepLinkAction.FeedNavigation.ContentFeed,
                    is DeepLinkAction.LinkCards,
                    is DeepLinkAction.EducationalAlert -> {
                        // Only a true result counts as handled. False, or a null handler, sends
                        // the destination to the base mapper so it can still try its own mapping.
                        if (deepLinkHandler?.handleDeepLink(destination.action) == true) {
                            VoyageMap.DeepLinkHandled(destination.action)
                        } else {
                            super.checkForCommonDestination(destination)
                        }
                    }
                    is DeepLinkAction.FeedNavigation.BrandOffers,
                    is DeepLinkAction.FeedNavigation.OfferSubFeed,
                    is DeepLinkAction.FeedNavigation.SDKSettings,
                    is DeepLinkAction.FeedNavigation.CollectionFeed -> {

                        (deepLinkAction as? DeepLinkAction.FeedNavigation)
                            ?.convertToContentFeed(null)
                            ?.let {
                                // Unlike the other content-feed case, this one passes
                                // destination.isLaunch as the third positional argument. The
                                // launch flag from the deep link therefore reaches the navigation
                                // step.
                                return VoyageMap.DestinationIdFound(
                                    R.id.dosh_nav_graph_content_feed,
                                    ContentFeedFragmentArgs.Builder(it).build().toBundle(),
                                    destination.isLaunch,
                                    transition = DoshAnimation.SLIDE_IN_RIGHT_OUT_LEFT
                                )
                            }

                        // Reached only when the FeedNavigation cast or convertToContentFeed
                        // produced null.
                        super.checkForCommonDestination(destination)
                    }
                    else -> {
                        // Deep-link types not listed above are never offered to the handler in
                        // this method; only the base class sees them.
                        super.checkForCommonDestination(destination)
                    }
                }
            }
            is Destination.OfferInterstitials -> {
                // The brand interstitial screen gets no argument bundle, so it must obtain its
                // data some other way than through nav args.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_brand_interstitial,
                    transition = DoshAnimation.SLIDE_IN_RIGHT_OUT_LEFT
                )
            }
            is Destination.OffersMap -> {
                // The feed deep-link action rides along so the map can show the same offer set as
                // the feed it was opened from.
                VoyageMap.DestinationIdFound(
                    R.id.poweredByOffersMapFragment,
                    OffersMapFragmentArgs.Builder(destination.feedDeepLinkAction).build().toBundle(),
                    transition = DoshAnimation.SLIDE_IN_RIGHT_OUT_LEFT
                )
            }
            is Destination.OffersSearch -> {
                // A new search starts from a search term with a null deep-link action. SearchEdit
                // below does the reverse: a null term plus the existing action and its
                // feedNavigation. The fragment can tell the two modes apart by which argument is
                // set.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_search_criteria_fragment,
                    SearchCriteriaFeedFragmentArgs.Builder(
                        R.id.poweredByFeedFragment,
                        destination.searchTerm,
                        null,
                        destination.feedDeepLinkAction
                    ).build().toBundle()
                )
            }
            is Destination.SearchEdit -> {
                // Both search cases pass the poweredByFeedFragment id as the first argument, so
                // the criteria screen receives the same id whichever case opened it.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_search_criteria_fragment,
                    SearchCriteriaFeedFragmentArgs.Builder(
                        R.id.poweredByFeedFragment,
                        null,
                        destination.deepLinkAction,
                        destination.deepLinkAction.feedNavigation
                    ).build().toBundle()
                )
            }
            is Destination.FeedFilter -> {
                // The filter list is copied to an array because the generated Args builder takes
                // an array argument, not a List.
                VoyageMap.DestinationIdFound(
                    R.id.dosh_nav_graph_feed_filter_modal,
                    FeedFilterModalFragmentArgs.Builder(
                        destination.filters.toTypedArray(),
                        destination.feedDeepLinkAction
                    ).build().toBundle(),
                    transition = DoshAnimation.TRANSFER
                )
            }
            is Destination.Cards -> {
                // No argument bundle is passed for the cards screen.
                VoyageMap.DestinationIdFound(
                    R.id.poweredByCardsFragment,
                    transition = DoshAnimation.SLIDE_IN_RIGHT_OUT_LEFT
                )
            }
            else -> {
                // Every other destination type is left entirely to the base mapper.
                super.checkForCommonDestination(destination)
            }
        }
    }

    /**
     * Adds resolvers to the map it was given and returns that same map instance. Keys are screen
     * ids and each value turns a destination into a VoyageMap. Assigning with `this[key] =`
     * overwrites any resolver already stored under the same id.
     */
    override fun buildAvailableMaps(availableMaps: MutableMap<Int, (destination: Destination) -> VoyageMap>): Map<Int, (destination: Destination) -> VoyageMap> {
        return availableMaps
            .apply {
                // From the feed, account summary, offers map, bonus and cards screens are reached
                // through the feed's generated actions. AccountSummary carries the header detail,
                // while the Launch variants take no arguments.
                this[R.id.poweredByFeedFragment] = {
                    when (val destination = it) {
                        is Destination.AccountSummary -> {
                            val directions: NavDirections =
                                PoweredByContentFeedFragmentDirections.actionFeedFragmentToAccountSummaryFragment(destination.headerDetail)
                            VoyageMap.DirectionsFound(directions)
                        }
                        is Destination.LaunchAccountSummary -> {
                            val directions: NavDirections =
                                PoweredByContentFeedFragmentDirections.actionLaunchAccountSummaryFragment()
                            VoyageMap.DirectionsFound(directions)
                        }
                        is Destination.LaunchOffersMap -> {
                            val directions: NavDirections =
                                PoweredByContentFeedFragmentDirections.actionLaunchOffersMapFragment()
                            VoyageMap.DirectionsFound(directions)
                        }
                        is Destination.BonusModal -> {
                            // Section id and bonus are passed in this order, matching the
                            // generated action's parameters.
                            val directions: NavDirections =
                                PoweredByContentFeedFragmentDirections.actionFeedFragmentToBonusModalFragment(
                                    destination.sectionId,
                                    destination.bonus
                                )
                            VoyageMap.DirectionsFound(directions)
                        }
                        is Destination.LaunchCards -> {
                            val directions: NavDirections =
                                PoweredByContentFeedFragmentDirections.actionLaunchPoweredByCardsFragment()
                            VoyageMap.DirectionsFound(directions)
                        }
                        is Destination.DeepLink -> {
                            // Unlike the other screens, the feed passes isLaunch to the handler,
                            // so it can tell whether this deep link started the flow.
                            if (deepLinkHandler?.handleDeepLink(
                                    destination.action,
                                    destination.isLaunch
                                ) == true
                            ) {
                                VoyageMap.DeepLinkHandled(destination.action)
                            } else {
                                // Unhandled deep links from the feed are not sent to the base
                                // class. The message embeds the destination's toString for
                                // debugging.
                                VoyageMap.DirectionsNotFound("Directions not found for feed deep link to destination: $destination")
                            }
                        }
                        else -> {
                            VoyageMap.DirectionsNotFound("Directions not found for feed to destination: $destination")
                        }
                    }
                }
                // From account summary, an OfferFeed destination and an OfferFeed deep link both
                // use the same generated action. The deep-link form never reaches the handler.
                this[R.id.accountSummaryFragment] = {
                    when (val destination = it) {
                        is Destination.OfferFeed -> {
                            VoyageMap.DirectionsFound(AccountActivityFragmentDirections.actionAccountSummaryFragmentToFeedFragment())
                        }
                        is Destination.DeepLink -> {
                            when (destination.action?.deepLinkAction) {
                                is DeepLinkAction.OfferFeed -> {
                                    VoyageMap.DirectionsFound(
                                        AccountActivityFragmentDirections.actionAccountSummaryFragmentToFeedFragment()
                                    )
                                }
                                else -> {
                                    // Any other deep-link type, including a null action, is
                                    // offered to the handler before giving up.
                                    if (deepLinkHandler?.handleDeepLink(destination.action) == true) {
                                        VoyageMap.DeepLinkHandled(destination.action)
                                    } else {
                                        VoyageMap.DirectionsNotFound("Directions not found for account summary to destination: $destination")
                                    }
                                }
                            }
                        }
                        else -> {
                            VoyageMap.DirectionsNotFound("Directions not found for account summary to destination: $destination")
                        }
                    }
                }
                // The educational alert only leaves through deep links the handler accepts. Every
                // other destination is reported as not found.
                this[R.id.educationalAlertDialogFragment] = {
                    when (val destination = it) {
                        is Destination.DeepLink -> {
                            if (deepLinkHandler?.handleDeepLink(destination.action) == true) {
                                VoyageMap.DeepLinkHandled(destination.action)
                            } else {
                                VoyageMap.DirectionsNotFound("Directions not found for educational alert to destination: $destination")
                            }
                        }
                        else -> {
                            VoyageMap.DirectionsNotFound("Directions not found for educational alert to destination: $destination")
                        }
                    }
                }
                this[R.id.linkCardFragment] = {
                    when (val destination = it) {
                        is Destination.CardSecurityModal -> {
                            // Security-modal and success destinations use the link-card screen's
                            // generated actions, passing their data objects as action arguments.
                            val directions =
                                LinkCardFragmentDirections.actionLinkCardToCardSecurityModalFragment(destination.alertModalData)
                            VoyageMap.DirectionsFound(directions)
                        }
                        is Destination.CardLinkSuccess -> {
                            val directions =
                                LinkCardFragmentDirections.actionLinkCardToLinkCardSuccessFragment(
                                    destination.linkCardSuccessData
                                )
                            VoyageMap.DirectionsFound(directions)
                        }
                        is Destination.DeepLink -> {
                            // A deep link the handler declines from the link-card screen is
                            // reported as not found rather than deferred to the base class.
                            if (deepLinkHandler?.handleDeepLink(destination.action) == true) {
                                VoyageMap.DeepLinkHandled(destination.action)
                            } else {
                                VoyageMap.DirectionsNotFound("Directions not found for link card to destination: $destination")
                            }
                        }
                        else -> {
                            VoyageMap.DirectionsNotFound("Directions not found for link card to destination: $destination")
                        }
                    }
                }
                // From link-card success, any CardLink destination goes back to card linking,
                // whatever its isAddAnotherCard value or link context.
                this[R.id.linkCardSuccessFragment] = {
                    when (val destination = it) {
                        is Destination.CardLink -> {
                            VoyageMap.DirectionsFound(LinkCardSuccessFragmentDirections.actionLinkCardSuccessToCardLinkFragment())
                        }
                        else -> {
                            VoyageMap.DirectionsNotFound("Directions not found for link card success to destination: $destination")
                        }
                    }

                }
                // The alert modal can go straight to link-card success, passing the success data
                // to its generated action.
                this[R.id.alertModalFragment] = {
                    when (val destination = it) {
                        is Destination.CardLinkSuccess -> {
                            val directions =
                                DoshAlertModalFragmentDirections.actionAlertModalToLinkCardSuccessFragment(
                                    destination.linkCardSuccessData
                                )
                            VoyageMap.DirectionsFound(directions)
                        }
                        else -> {
                            VoyageMap.DirectionsNotFound("Directions not found for alert modal to destination: $destination")
                        }
                    }
                }
                // The content feed resolves only deep links accepted by the handler. As elsewhere,
                // a null handler makes every such request DirectionsNotFound.
                this[R.id.contentFeedFragment] = {
                    when (val destination = it) {
                        is Destination.DeepLink -> {
                            if (deepLinkHandler?.handleDeepLink(destination.action) == true) {
                                VoyageMap.DeepLinkHandled(destination.action)
                            } else {
                                VoyageMap.DirectionsNotFound("Directions not found for content feed to destination: $destination")
                            }
                        }
                        else -> {
                            VoyageMap.DirectionsNotFound("Directions not found for content feed to destination: $destination")
                        }
                    }
                }
            }
    }
}
