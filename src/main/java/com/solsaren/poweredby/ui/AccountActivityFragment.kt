/*
 * Shows the account's transaction history screen: a header with user name, avatar and description,
 * a paged transaction list, and loading, empty and error states. onViewCreated first wires the
 * views and starts a refresh. It then observes the transactions and header LiveData of the
 * fragment-scoped TransactionViewModel, plus the program name from the activity-scoped
 * ConsumerConfigurationViewModel, which becomes the nav bar title. refresh puts the screen into
 * its loading state, and each transactions emission then shows or hides the error layout and, once
 * loading ends, either the list or the empty view. Every view lookup goes through requireView, so
 * these methods run only while the fragment has a view.
 */
package com.solsaren.poweredby.ui

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.BouncingDotsView
import com.solsaren.poweredby.ui.common.EndLessRecyclerView
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.extensions.withViews
import com.solsaren.poweredby.ui.common.logo.LogoImageLoader
import com.solsaren.poweredby.ui.alerts.PoweredByTransactionDialog
import com.solsaren.poweredby.ui.utils.WindowInsetsHelper
import com.solsaren.poweredby.ui.wallet.TransactionAdapter
import com.solsaren.poweredby.ui.wallet.TransactionsListener
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.google.android.material.appbar.AppBarLayout
import dosh.core.deeplink.DeepLinkManager
import dosh.core.model.Image
import dosh.core.model.UrlAction
import dosh.core.ui.TransactionItemWrapper

/**
 * Argument key for an optional header description. When the argument is present and non-empty, it
 * replaces the view model's headerDetail in the header.
 */
const val HEADER_DETAIL = "accountSummaryHeaderDetail"

/**
 * Dependencies arrive through the constructor, so the system cannot recreate this fragment with
 * the default no-argument path; it needs a FragmentFactory that supplies them.
 */
class AccountActivityFragment(
    private val viewModelFactory: ViewModelProvider.Factory,
    private val deepLinkManager: DeepLinkManager,
    private val uiOptions: PoweredByUiOptions,
) : Fragment(R.layout.dosh_account_summary) {
    /**
     * Assigned in setupRecyclerView during onViewCreated. handleTransactions relies on the
     * observers being registered after that assignment.
     */
    private lateinit var accountTransactionsAdapter: TransactionAdapter
    /**
     * Scoped to this fragment, so transaction and paging state lasts as long as the fragment
     * instance, including across view recreation.
     */
    private val viewModel: TransactionViewModel by viewModels { viewModelFactory }
    /**
     * Scoped to the host activity, so the instance is shared with other fragments of that
     * activity. This fragment writes its uiOptions into it before observing.
     */
    private val consumerConfigurationViewModel: ConsumerConfigurationViewModel by activityViewModels { viewModelFactory }
    /**
     * Computed on first access and then cached. It is null when the fragment has no arguments or
     * the key is missing.
     */
    private val headerDescription: String? by lazy { arguments?.getString(HEADER_DETAIL) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, so the screen view is reported once per fragment creation rather
        // than every time the view is rebuilt.
        viewModel.screenSeen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters. The recycler view must exist before refresh calls reset on it, and the
        // adapter must be assigned before the observers below can deliver items to it.
        setupUiOptions()
        setupRecyclerView(view)
        setupViews()
        setupNavBar()
        refresh()

        val windowInsetsHelper = WindowInsetsHelper()
        windowInsetsHelper.setTopViewForInsets(requireView().findViewById(R.id.navBar))
        windowInsetsHelper.handleInsets(view, false)

        // Observers bound to viewLifecycleOwner stop when the view is destroyed, so the handlers'
        // requireView calls don't run without a view.
        viewModel.transactions.observe(viewLifecycleOwner, Observer(::handleTransaction))
        viewModel.header.observe(viewLifecycleOwner, Observer(::handleHeader))
        // view model for PoweredBy Program Name
        consumerConfigurationViewModel.uiOptions = uiOptions
        // A null program name is ignored by handleRewardsProgramName, leaving the nav bar title
        // unchanged.
        consumerConfigurationViewModel.rewardsProgramNameLiveData.observe(viewLifecycleOwner, Observer(::handleRewardsProgramName))

        requireView().findViewById<TextView>(R.id.errorRetryButton)?.setOnClickListener { refresh() }
    }

    private fun setupUiOptions() {
        /**
         * Use PoweredByThemeHelper to configure default options for Powered By screens
         * */
        withViews {
            val optionsHelper = PoweredByThemeHelper(uiOptions)
            val layout = requireView().findViewById<ConstraintLayout>(R.id.poweredByAccountActivity)
            optionsHelper.configure(layout)
        }
    }

    /**
     * Enables pull-to-refresh and retry. It also defers moving the placeholder views until the app
     * bar has a measured height.
     */
    private fun setupViews() {
        withViews {
            val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            refreshLayout.isEnabled = true
            refreshLayout.setColorSchemeResources(R.color.dosh_core_primary)
            refreshLayout.setOnRefreshListener { refresh() }
            requireView().findViewById<TextView>(R.id.errorRetryButton).setOnClickListener { refresh() }
            // Measure the app bar layout height
            requireView().findViewById<AppBarLayout>(R.id.appBarLayout).apply {
                // Offset the centered views once the height is known
                val appBarLayout = this
                // A pre-draw listener runs after layout has finished, which is the first point
                // where the app bar's height is known.
                viewTreeObserver.addOnPreDrawListener(
                    object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // The listener removes itself first, so the margins are applied once
                            // instead of on every frame.
                            appBarLayout.viewTreeObserver.removeOnPreDrawListener(this)
                            centerViewsVerticallyInsideCoordinatorLayout(height)
                            // Returning false cancels this draw pass. The frame is redrawn after
                            // the new layout params take effect, rather than first showing the old
                            // positions.
                            return false
                        }
                    },
                )
            }
        }
    }

    /**
     * Gives the empty, error and loading views a bottom margin equal to the app bar height. For
     * example, with a 168 px app bar, each of the three views gets bottomMargin 168.
     */
    internal fun centerViewsVerticallyInsideCoordinatorLayout(appBarLayoutHeight: Int) {
        withViews {
            centerViewVerticallyInsideCoordinatorLayout(requireView().findViewById(R.id.emptyTransactions), appBarLayoutHeight)
            centerViewVerticallyInsideCoordinatorLayout(requireView().findViewById(R.id.errorLayout), appBarLayoutHeight)
            centerViewVerticallyInsideCoordinatorLayout(requireView().findViewById(R.id.bouncingDots), appBarLayoutHeight)
        }
    }

    private fun centerViewVerticallyInsideCoordinatorLayout(
        view: View,
        appBarLayoutHeight: Int,
    ) {
        // The cast requires each view's parent to be a ConstraintLayout; any other parent throws
        // ClassCastException. Reassigning layoutParams below triggers a new layout.
        val lP = view.layoutParams as ConstraintLayout.LayoutParams
        lP.bottomMargin = appBarLayoutHeight
        view.layoutParams = lP
    }

    /**
     * Item taps open a transaction dialog on the host activity, and deep link actions go through
     * Voyage. Donation and transfer taps do nothing on this screen.
     */
    private fun setupRecyclerView(view: View) {
        val context = requireContext()
        accountTransactionsAdapter =
            TransactionAdapter(
                context,
                object : TransactionsListener {

                    override fun onItemClicked(wrapperItem: TransactionItemWrapper) {
                        // activity is null once the fragment is detached, and then the tap is
                        // simply dropped.
                        activity?.let {
                            PoweredByTransactionDialog.showTransactionItem(wrapperItem, it)
                        }
                    }
                    override fun onDonationClicked() {}
                    override fun onTransferClicked() {}
                    override fun onDeepLinkAction(action: UrlAction?) {
                        // When Voyage.instance is null, no navigation happens. A null action is
                        // still wrapped and forwarded.
                        Voyage.instance?.setSailTo(Destination.DeepLink(action))
                    }
                },
            )

        requireView().findViewById<EndLessRecyclerView>(R.id.recyclerView)
            ?.apply {
                layoutManager = LinearLayoutManager(view.context)
                adapter = accountTransactionsAdapter
                // The endless list calls this loader to request the next page from the view model.
                // New items come back through the transactions LiveData.
                setLoader { viewModel.loadMore() }
            }
    }

    private fun setupNavBar() {
        requireView().findViewById<NavigationBarLayout>(R.id.navBar)
            ?.apply {
                setLeftIconRes(R.drawable.dosh_nav_back_button)
                // The back arrow hands off to the host activity's normal back handling.
                setLeftContainerClickListener {
                    activity?.onBackPressed()
                }
            }
    }

    /**
     * Asks the view model for fresh data, then puts the screen into its loading state. Paging is
     * reset; the list, error and empty views are hidden; and the bouncing dots are shown.
     */
    internal fun refresh() {
        viewModel.refresh()

        withViews {
            requireView().findViewById<EndLessRecyclerView>(R.id.recyclerView).reset()
            requireView().findViewById<EndLessRecyclerView>(R.id.recyclerView).gone()
            requireView().findViewById<View>(R.id.errorLayout).gone()
            requireView().findViewById<View>(R.id.emptyTransactions).gone()
            // The swipe spinner is cleared because the bouncing dots act as the loading indicator.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).visible()
        }
    }

    /**
     * Error visibility is applied whether or not the model is loading. While loading, the method
     * stops after showing the dots, so the list and empty views keep their previous visibility.
     */
    private fun handleTransaction(model: TransactionUiModel) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        handleError(model)
        if (handleLoading(model)) return
        handleTransactions(model)
    }

    private fun handleError(model: TransactionUiModel) {
        if (model.error != null) {
            requireView().findViewById<View>(R.id.errorLayout)?.visible()
        } else {
            requireView().findViewById<View>(R.id.errorLayout)?.gone()
        }
    }

    /**
     * Returns true while the model is loading, which tells handleTransaction to skip list
     * rendering.
     */
    private fun handleLoading(model: TransactionUiModel): Boolean {
        val isLoading = model.isLoading
        // apply is inline, so each return inside it exits handleLoading itself, not just the
        // lambda.
        requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).apply {
            if (isLoading) {
                visible()
                return true
            } else {
                gone()
                return false
            }
        }
    }

    /**
     * A null transactions list changes nothing. An empty list shows the empty view and disables
     * pull-to-refresh; a list with, say, three items shows the list, re-enables pull-to-refresh
     * and passes the items to the adapter.
     */
    private fun handleTransactions(model: TransactionUiModel) {
        model.transactions?.let {
            if (it.isEmpty()) {
                requireView().findViewById<EndLessRecyclerView>(R.id.recyclerView)?.gone()
                requireView().findViewById<View>(R.id.emptyTransactions)?.visible()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
            } else {
                requireView().findViewById<EndLessRecyclerView>(R.id.recyclerView)?.visible()
                requireView().findViewById<View>(R.id.emptyTransactions)?.gone()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = true
                accountTransactionsAdapter.setItems(it)
            }
        }
    }

    /**
     * Name and avatar are each shown only when their string is non-empty. If both are empty, the
     * header and description are hidden. Otherwise, the description comes from the HEADER_DETAIL
     * argument when it is non-empty, and falls back to the model's headerDetail when the argument
     * is null or "".
     */
    private fun handleHeader(headerUiModel: HeaderUiModel) {
        withViews {
            if (headerUiModel.userName.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.userName).visible()
                requireView().findViewById<TextView>(R.id.userName).text = headerUiModel.userName
            } else {
                requireView().findViewById<TextView>(R.id.userName).gone()
            }
            if (headerUiModel.userProfileImage.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.avatar).visible()
                LogoImageLoader.loadAvatar(
                    requireView().findViewById(R.id.avatar),
                    headerUiModel.userProfileImage,
                    Image.ScalingMode.FILL,
                    R.drawable.dosh_avatar_image_failure,
                )
                // clipToOutline clips the avatar image to the view's outline shape.
                requireView().findViewById<ImageView>(R.id.avatar).clipToOutline = true
            } else {
                requireView().findViewById<ImageView>(R.id.avatar).gone()
            }

            if (headerUiModel.userName.isEmpty() &&
                headerUiModel.userProfileImage.isEmpty()
            ) {
                requireView().findViewById<TextView>(R.id.description).gone()
                requireView().findViewById<ConstraintLayout>(R.id.headerLayout).gone()
                // This returns only from the withViews lambda, so the description text is left
                // unchanged when the header is hidden.
                return@withViews
            }
            requireView().findViewById<ConstraintLayout>(R.id.headerLayout).visible()
            requireView().findViewById<TextView>(R.id.description).visible()
            requireView().findViewById<TextView>(R.id.description).text =
                if (headerDescription.isNullOrEmpty()) {
                    headerUiModel.headerDetail
                } else {
                    headerDescription
                }
        }
    }

    /**
     * Formats the title from a string template with the program name as its argument. Nothing
     * happens while the name is null.
     */
    private fun handleRewardsProgramName(rewardsProgramName: String?) {
        if (rewardsProgramName == null) return
        withViews {
            requireView().findViewById<NavigationBarLayout>(R.id.navBar).setTitle(getString(R.string.dosh_account_activity_title_template, rewardsProgramName))
        }
    }
}
