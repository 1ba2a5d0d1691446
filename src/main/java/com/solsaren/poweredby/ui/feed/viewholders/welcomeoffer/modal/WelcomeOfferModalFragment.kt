/*
 * Shows a modal where the user picks one welcome offer from a looping vertical pager and activates
 * it. The view model is created lazily and is reset and notified of the modal on each creation.
 * Once the view exists, the fragment observes four streams. Each UI model rebuilds the texts, the
 * countdown, a new adapter, the impression tracker and the pager. Loading locks the controls,
 * errors open an error modal, and a true dismiss flag closes the modal. The base class's layout
 * hooks are answered from views in the inflated layout.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.marginBottom
import androidx.core.view.marginTop
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.modals.ErrorAlertData
import com.solsaren.poweredby.ui.common.modals.RecyclerViewModalFragment
import com.solsaren.poweredby.ui.common.pager.LoopRecyclerViewPager
import com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.WelcomeOfferLoopHandler
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManager
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManagerFactory
import com.solsaren.poweredby.ui.tracking.ImpressionViewTrackerFactory
import com.solsaren.ui.utils.ErrorHelper
import dosh.core.arch.ui.utils.CountDownNotifier
import dosh.core.utils.DateTimeProvider
import java.util.concurrent.TimeUnit
import android.widget.TextView
import com.solsaren.poweredby.ui.common.textviews.CountDownView
import android.widget.FrameLayout
import com.solsaren.poweredby.ui.common.BouncingDotsView
import com.solsaren.poweredby.ui.common.DraggableScrollView

/**
 * Each of these getters runs a fresh findViewById through requireView on every access, with no
 * caching, so any use before the view is created or after it is destroyed throws.
 */
private val WelcomeOfferModalFragment.title: TextView get() = requireView().findViewById<TextView>(R.id.title)
private val WelcomeOfferModalFragment.description: TextView get() = requireView().findViewById<TextView>(R.id.description)
private val WelcomeOfferModalFragment.countDown: CountDownView get() = requireView().findViewById<CountDownView>(R.id.countDown)
private val WelcomeOfferModalFragment.firstOfferConstraintLayout: ConstraintLayout get() = requireView().findViewById<ConstraintLayout>(R.id.firstOfferConstraintLayout)
private val WelcomeOfferModalFragment.loopRecyclerViewPager: LoopRecyclerViewPager get() = requireView().findViewById<LoopRecyclerViewPager>(R.id.loopRecyclerViewPager)
private val WelcomeOfferModalFragment.selectButton: FrameLayout get() = requireView().findViewById<FrameLayout>(R.id.selectButton)
private val WelcomeOfferModalFragment.selectButtonText: TextView get() = requireView().findViewById<TextView>(R.id.selectButtonText)
private val WelcomeOfferModalFragment.selectButtonDots: BouncingDotsView get() = requireView().findViewById<BouncingDotsView>(R.id.selectButtonDots)
private val WelcomeOfferModalFragment.slidableLayout: DraggableScrollView get() = requireView().findViewById<DraggableScrollView>(R.id.slidableLayout)
private val WelcomeOfferModalFragment.topLeftLabel: TextView get() = requireView().findViewById<TextView>(R.id.topLeftLabel)

internal class WelcomeOfferModalFragment(
        private val factory: ViewModelProvider.Factory,
        private val impressionTrackerManagerFactory: ImpressionTrackerManagerFactory,
) : RecyclerViewModalFragment() {

    // Stays null until the first UI model arrives, so the resume and pause forwarding does nothing
    // until then; each later UI model replaces it.
    private var impressionTrackerManager: ImpressionTrackerManager? = null

    override fun getContentLayout(): Int = R.layout.dosh_welcome_offer_modal
    override fun getTopLeftLabelString(): String = getString(R.string.dosh_cancel)

    // First touched in onCreate; the provider scopes the instance to this fragment and builds it
    // with the injected factory.
    internal val viewModel: WelcomeOfferViewModel by lazy {
        ViewModelProvider(this, factory).get(WelcomeOfferViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on each creation of the fragment, and always before the modal-shown call.
        viewModel.reset()
        viewModel.onModalShown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        slidableLayout.setPadding(0, 0, 0, 0)
        observeViewModel()
        onContentSetupFinished(view)
    }

    override fun getConstraintLayout(view: View): ConstraintLayout = firstOfferConstraintLayout

    override fun getRecyclerView(view: View): RecyclerView = loopRecyclerViewPager

    // Subtracts the full vertical footprint (margins plus measured height) of the four fixed views
    // from the available height. Example: max 1000 with title 8+40+8, description 0+60+16,
    // countdown 8+24+8 and button 16+48+16 leaves 1000-252=748. The result depends on measured
    // heights, so it is only meaningful after layout, and it can go negative.
    override fun calculateRecyclerViewHeight(view: View, maxAvailableHeight: Int): Int {
        val titleTotalSpacing = title.marginTop + title.height + title.marginBottom
        val descriptionTotalSpacing = description.marginTop + description.height + description.marginBottom
        val countDownTotalSpacing = countDown.marginTop + countDown.height + countDown.marginBottom
        val selectButtonTotalSpacing = selectButton.marginTop + selectButton.height + selectButton.marginBottom

        return maxAvailableHeight - (titleTotalSpacing + descriptionTotalSpacing + countDownTotalSpacing + selectButtonTotalSpacing)
    }

    private fun observeViewModel() {
        viewModel.uiModel.observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored here and in the observers below.
            it?.let { updateUI(it) }
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            it?.let { updateLoading(it) }
        })

        viewModel.error.observe(viewLifecycleOwner, Observer {
            it?.let { handleError(it) }
        })

        viewModel.shouldDismiss.observe(viewLifecycleOwner, Observer {
            it?.let {
                // A false value is ignored; only true closes the modal.
                if (it) {
                    dismiss()
                }
            }
        })
    }

    private fun updateUI(uiModel: WelcomeOfferModalUiModel) {
        title.text = uiModel.title
        description.text = uiModel.description
        selectButtonText.text = uiModel.buttonText

        uiModel.expiration?.let { expiration ->
            val timerMs = (expiration.toDate().time - DateTimeProvider.getCurrentDateTime().toDate().time)
            countDown.start(timerMs, CountDownNotifier.getTicks(TimeUnit.SECONDS), true)
        } ?: run {
            // Without an expiration, the countdown is hidden and only its margins still count in
            // calculateRecyclerViewHeight.
            countDown.gone()
        }

        // A new adapter is built for every UI model emission, with a listener that overrides
        // nothing.
        val adapter = WelcomeOffersAdapter(requireContext(), object : WelcomeOffersAdapter.Listener {})

        val items = arrayListOf<WelcomeOfferItemWrapper>()
        for (offer in uiModel.offers) {
            items.add(WelcomeOfferItemWrapper.Item(offer))
        }

        // Scales with the number of offers: three offers give 15.
        adapter.extraItemsInEdges = items.count() * 5

        adapter.setItems(items)

        impressionTrackerManager = impressionTrackerManagerFactory.getImpressionTrackerManager(
            ImpressionViewTrackerFactory.getImpressionViewTracker(loopRecyclerViewPager, adapter))

        loopRecyclerViewPager.infiniteLoopHandler = WelcomeOfferLoopHandler.handler
        loopRecyclerViewPager.autoScroll = false
        loopRecyclerViewPager.layoutManager = LinearLayoutManager(requireContext())
        loopRecyclerViewPager.adapter = adapter
        val position = uiModel.selectedPosition
        // A null selected position falls back to the first offer.
        snapToPosition(loopRecyclerViewPager, adapter, position ?: 0)

        selectButton.setOnClickListener {
            // Reads the item at the pager's current snap position from the adapter that was
            // current when this listener was set. Every entry built above is an Item, so the cast
            // holds for this list.
            val wrapperItem = adapter.getItems()[loopRecyclerViewPager.snapPosition] as WelcomeOfferItemWrapper.Item
            viewModel.activateOffer(wrapperItem.item)
        }
    }

    override fun onResume() {
        super.onResume()
        impressionTrackerManager?.onResume()
    }

    override fun onPause() {
        super.onPause()
        impressionTrackerManager?.onPause()
    }

    private fun snapToPosition(pager: LoopRecyclerViewPager, offersAdapter: WelcomeOffersAdapter, position: Int) {
        // Deferred to the next pre-draw so that the children have been laid out and have real
        // sizes. The listener removes itself, so it runs only once.
        pager.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                pager.viewTreeObserver.removeOnPreDrawListener(this)
                // Posting runs the scroll after the current frame, and returning true lets this
                // draw go ahead.
                pager.post {
                    val currentSnapPosition = offersAdapter.getRealPosition(pager.snapPosition)
                    val centerChild = pager.getChildAt(currentSnapPosition)
                    val childHeight = centerChild.height
                    val childCenter = centerChild.top + (childHeight / 2)
                    val parentCenter = pager.height / 2
                    val dyOffset = childCenter - parentCenter
                    // Scroll so the requested position ends up centred in the pager
                    val dy = (position - currentSnapPosition) * childHeight + dyOffset
                    // Example: child height 200 and child top 300 give a centre of 400. A pager
                    // height of 600 gives a centre of 300, so dyOffset is 100. Moving from real
                    // position 0 to 2 then scrolls by 2*200+100=500. This assumes all children
                    // have the same height.
                    pager.scrollBy(0, dy)
                }
                return true
            }
        })
    }

    private fun updateLoading(isLoading: Boolean) {
        // While loading, the modal cannot be dismissed, the pager cannot be dragged and the button
        // ignores clicks. Bouncing dots replace the normal state.
        dismissable = !isLoading
        topLeftLabel.alpha = if (isLoading) 0.5f else 1f
        loopRecyclerViewPager.draggable = !isLoading
        selectButton.isClickable = !isLoading
        selectButtonDots.visibility = if (isLoading) View.VISIBLE else View.GONE
        // When loading ends, the text becomes the generic select string rather than the UI model's
        // buttonText.
        selectButtonText.text = if (isLoading) getString(R.string.dosh_confirming_selection)
            else getString(R.string.dosh_select)
    }

    // Builds a fixed-title alert whose message comes from ErrorHelper for the given throwable.
    private fun handleError(error: Throwable) {
        val errorAlertData = ErrorAlertData(title = getString(R.string.dosh_error),
            message = ErrorHelper.getErrorMessage(requireContext(), error),
            imageResId = R.drawable.dosh_alert_octagon,
            primaryButtonText = getString(R.string.dosh_ok))
        // If no Voyage instance exists, no error modal opens, but the error is still marked
        // handled below.
        Voyage.getInstance()?.setSailTo(Destination.ErrorModal(errorAlertData))
        viewModel.onErrorHandled()
    }
}
