/*
 * Shows a bottom sheet that lists offers for the map markers passed in its arguments and sends the
 * user on when one is picked. The offer and location lists in the arguments go to the view model,
 * which publishes rows that the observer hands to the adapter. Tapping an offer stores it and its
 * location and then notifies the view model, whose navigation state makes the sheet close and open
 * that brand's offers. The stored offer must be set before that state arrives, since the
 * navigation observer reads it.
 */
package com.solsaren.poweredby.ui.offers.selection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.offers.selection.OfferSelectionViewModel.AuthedState
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dosh.core.Location
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.CardLinkContext
import dosh.core.model.OffersMapMarkerData
import dosh.core.model.UrlAction
import dosh.core.model.offers.BaseOfferUiModel

class OfferSelectionFragment : BottomSheetDialogFragment {
    /**
     * Lazy, so it is created only after the constructor has assigned factory, and the provider is
     * scoped to this fragment.
     */
    protected val offerSelectionViewModel by lazy {
        ViewModelProvider(this, factory).get(OfferSelectionViewModel::class.java)
    }

    private val factory: ViewModelProvider.Factory

    private lateinit var offerSelectionAdapter: OfferSelectionAdapter

    constructor(factory: ViewModelProvider.Factory) {
        this.factory = factory
    }

    /** The framework's constructor when it recreates the sheet, as after a rotation. */
    constructor() : this(PoweredByDosh.getInstance()!!.dependencies.viewModelFactory)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dosh_offer_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Row callbacks: unlock closes the sheet and goes to card linking in the normal context,
        // and close only dismisses. No navigation happens when Voyage.instance is null.
        offerSelectionAdapter = OfferSelectionAdapter(activity as Context, object : OfferSelectionListener {
            override fun unlock(offer: BaseOfferUiModel) {
                dismiss()

                Voyage.instance?.setSailTo(Destination.CardLink(CardLinkContext.NORMAL))
            }

            override fun onCloseClicked() {
                dismiss()
            }

            // Only Offer rows react to a tap; footer taps arrive through onCloseClicked instead.
            override fun onItemClicked(wrapperItem: OfferSelectionWrapper) {
                if (wrapperItem is OfferSelectionWrapper.Offer) {
                    onOfferClicked(wrapperItem.cardLinkedOffer, wrapperItem.location)
                }
            }

        })

        // The safe call skips list setup if the layout has no view with this id.
        view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = offerSelectionAdapter
        }

        observeViewModel()

        arguments?.let { args ->
            val offers = args.getParcelableArrayList<OffersMapMarkerData>(ARG_OFFERS)
            val locations = args.getParcelableArrayList<Location>(ARG_LOCATIONS)

            // Offers are built only when both lists are present; if either is missing, nothing is
            // built and the list stays empty.
            if (offers != null && locations != null) {
                offerSelectionViewModel.createOffers(offers, locations)
            }
        }
    }

    /**
     * Both are assigned in onOfferClicked and read by the navigation observer; reading them before
     * any offer was clicked throws UninitializedPropertyAccessException.
     */
    internal lateinit var cardLinkedOffer: OffersMapMarkerData
    internal lateinit var offerLocation: Location

    private fun observeViewModel() {
        offerSelectionViewModel.navigationLiveData.observe(viewLifecycleOwner, object : Observer<AuthedState?> {
            override fun onChanged(authedState: AuthedState?) {
                // The sheet closes on every emission, including null, before any navigation is
                // chosen.
                dismiss()

                // AUTHED and UNAUTHED build the same BrandOffers deep link from the stored offer
                // and location, with the same icon URL passed in two slots.
                when (authedState) {
                    AuthedState.UNAUTHED -> {
                        Voyage.instance?.setSailTo(
                            Destination.DeepLink(
                                UrlAction(
                                    DeepLinkAction.FeedNavigation.BrandOffers(
                                        "",
                                        cardLinkedOffer.brandId,
                                        cardLinkedOffer.name,
                                        cardLinkedOffer.icon?.url,
                                        cardLinkedOffer.icon?.url,
                                        offerLocation
                                    ),
                                    null
                                )
                            ))
                    }
                    AuthedState.AUTHED -> {
                        Voyage.instance?.setSailTo(
                            Destination.DeepLink(
                                UrlAction(
                                    DeepLinkAction.FeedNavigation.BrandOffers(
                                        "",
                                        cardLinkedOffer.brandId,
                                        cardLinkedOffer.name,
                                        cardLinkedOffer.icon?.url,
                                        cardLinkedOffer.icon?.url,
                                        offerLocation
                                    ),
                                    null
                                )
                            ))
                    }
                    // A null state navigates nowhere, but the sheet has already been dismissed.
                    null -> Unit
                }

            }
        })

        offerSelectionViewModel.offersLiveData.observe(viewLifecycleOwner, object : Observer<List<OfferSelectionWrapper>?> {
            override fun onChanged(items: List<OfferSelectionWrapper>?) {
                // A null list is ignored and the rows already shown stay.
                if (items != null) {
                    offerSelectionAdapter.setItems(items)
                }
            }
        })
    }

    /**
     * Stores the offer first and only then notifies the view model, so when the navigation state
     * comes back the observer builds the deep link from this offer.
     */
    internal fun onOfferClicked(cardLinkedOffer: OffersMapMarkerData, offerLocation: Location) {
        this.cardLinkedOffer = cardLinkedOffer
        this.offerLocation = offerLocation
        offerSelectionViewModel.offerClicked()
    }

    companion object {
        val TAG: String = OfferSelectionFragment::class.java.simpleName
        private const val ARG_OFFERS = "offers"
        private const val ARG_LOCATIONS = "locations"

        /**
         * Writes the two lists under the same keys that onViewCreated reads; a sheet needs both
         * lists, or no offers are shown.
         */
        fun buildArguments(offers: ArrayList<OffersMapMarkerData>, locations: ArrayList<Location>): Bundle {
            val args = Bundle()
            args.putParcelableArrayList(ARG_OFFERS, offers)
            args.putParcelableArrayList(ARG_LOCATIONS, locations)
            return args
        }
    }
}
