/*
 * Shows a search form with a term field and a location field, copies each field's text into
 * SearchCriteriaFeedViewModel, and draws that view model's LiveData back onto the views: the
 * search button, the clear icons, the location hint, the term field's keyboard action and a list
 * of location items. onViewCreated fills the fields, then attaches listeners, then starts the
 * postponed transition, then subscribes observers; the adapter must exist before its observer can
 * fire. Every path that submits calls the view model's submit() and closes the screen only when it
 * returns true. If the keyboard is still up, closing waits for it to hide. Navigation events go to
 * a view model shared at activity scope.
 */
package com.solsaren.poweredby.ui.feed.search

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.DestinationChangedListener
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.location.FragmentLocationPermissionHelper
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.extensions.withViews
import com.solsaren.poweredby.ui.feed.navigation.FeedNavigationEvent
import com.solsaren.poweredby.ui.feed.navigation.FeedNavigationViewModel
import com.solsaren.poweredby.ui.feed.search.locationitems.LocationItemAdapter
import com.solsaren.poweredby.ui.feed.search.locationitems.LocationItemListener
import com.solsaren.poweredby.ui.feed.search.locationitems.LocationItemWrapper
import com.solsaren.poweredby.ui.utils.FragmentKeyboardHelper
import com.solsaren.poweredby.ui.utils.WindowInsetsHelper
import dosh.core.arch.utils.IGlobalPreferences

/**
 * Because the constructor takes arguments, the platform can only recreate this fragment through a
 * fragment factory that supplies the view model factory and preferences.
 */
internal class SearchCriteriaFeedFragment(
    private val factory: ViewModelProvider.Factory,
    iGlobalPreferences: IGlobalPreferences
) : Fragment(R.layout.dosh_search_criteria_feed) {

    /**
     * Scoped to the activity, so the events triggered here reach any other observer of that shared
     * instance.
     */
    private val feedNavigationViewModel by activityViewModels<FeedNavigationViewModel>()
    /**
     * Scoped to this fragment and built by the injected factory, so its criteria survive
     * configuration changes.
     */
    internal val searchCriteriaFeedViewModel: SearchCriteriaFeedViewModel by viewModels{ factory }

    private val args: SearchCriteriaFeedFragmentArgs by navArgs()

    /**
     * Assigned in onViewCreated; dismiss() depends on it, so no close path may run before the view
     * exists.
     */
    private lateinit var fragmentKeyboardHelper: FragmentKeyboardHelper

    /**
     * Set by dismiss() when a keyboard hide has started. The keyboard callback reads it, resets it
     * and then performs the back press.
     */
    private var closeUponKeyboardDismissed = false
    internal lateinit var locationItemAdapter: LocationItemAdapter
    /**
     * Built at construction so the location item listener can ask for permission without further
     * setup.
     */
    internal val locationPermissionHelper: FragmentLocationPermissionHelper =
        FragmentLocationPermissionHelper(iGlobalPreferences)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every creation, including recreation, so the view model always holds the current
        // deep link argument.
        searchCriteriaFeedViewModel.feedActionDeepLink = args.feedNavigationDeepLink

        // The saved state is null only on a fresh start, so recreating the fragment, for example
        // on rotation, does not report the search as displayed a second time.
        if (savedInstanceState === null) {
            feedNavigationViewModel.triggerEvent(FeedNavigationEvent.SEARCH_DISPLAYED)
        }

        enterTransition = OffersSearchEnterTransition()
        returnTransition = OffersSearchReturnTransition()
        // The enter transition waits until onViewCreated has filled the fields and configured the
        // views.
        postponeEnterTransition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the navigation bar as the top view that receives window inset handling for this
        // layout.
        WindowInsetsHelper().apply {
            setTopViewForInsets(requireView().findViewById(R.id.navBar))
            handleInsets(view, false)
        }

        // Once the keyboard reports hidden after dismiss() asked for it, the flag clears first, so
        // a later keyboard change cannot trigger a second back press.
        fragmentKeyboardHelper = FragmentKeyboardHelper(this) { isVisible, _ ->
            if (!isVisible && closeUponKeyboardDismissed) {
                closeUponKeyboardDismissed = false
                activity?.onBackPressed()
            }
        }

        // Only a non-empty prefill string overwrites textCriteria here. The later call applies only
        // non-empty values.
        val prefillSearchTerm = args.prefillSearchTerm
        prefillSearchTerm?.takeIf { it.isNotEmpty() }?.let {
            searchCriteriaFeedViewModel.textCriteria = it
        }

        // Filling runs before setupViews attaches the TextWatchers, so these setText calls do not
        // pass through the watchers.
        initializeWithCurrentSearchCriteria()
        setupViews()
        startPostponedEnterTransition()
        setupObservers()
    }

    override fun onStart() {
        super.onStart()
        // The listener is registered only between onStart and onStop, so closes reported while
        // stopped are not seen.
        Voyage.instance?.addDestinationListener(destinationChangedListener)
    }

    override fun onStop() {
        super.onStop()
        Voyage.instance?.removeDestinationListener(destinationChangedListener)
    }

    /**
     * A null or empty prefill keeps whatever textCriteria the view model already holds. For
     * example, after recreation the user's typed term is restored rather than wiped. The location
     * field always shows the stored locationCriteria.
     */
    private fun initializeWithCurrentSearchCriteria() {
        args.prefillSearchTerm?.let { prefillCriteria ->
            prefillCriteria.takeIf { it.isNotEmpty() }
                ?.let {
                    searchCriteriaFeedViewModel.textCriteria = it
                }
        }

        searchCriteriaFeedViewModel.run {
            requireView()
                .findViewById<EditText>(R.id.searchTermFieldEditText).setText(textCriteria)
            requireView()
                .findViewById<EditText>(R.id.searchLocationFieldEditText).setText(locationCriteria)
        }
    }

    private fun setupViews() = withViews {
        requireView().findViewById<View>(R.id.boxContainer).apply {
            val bgDrawable = GradientDrawable()
            val backgroundColor = ContextCompat.getColor(
                context.applicationContext,
                R.color.dosh_core_white
            )
            bgDrawable.setColor(backgroundColor)
            // When the boolean resource is false, topRadius is 0f and all four corners stay
            // square.
            val topRadius =
                if (resources.getBoolean(R.bool.dosh_container_bg_top_rounded_corners))
                    resources.getDimension(R.dimen.dosh_main_box_container_radius)
                else 0f
            // only the top corners are rounded
            bgDrawable.cornerRadii =
                floatArrayOf(topRadius, topRadius, topRadius, topRadius, 0f, 0f, 0f, 0f)
            background = bgDrawable
        }

        requireView().findViewById<NavigationBarLayout>(R.id.navBar)?.run {
            // The left button runs the same close path as a successful search.
            setLeftContainerClickListener { dismiss() }
        }

        (requireView().findViewById<NavigationBarLayout>(R.id.navBar)).setRightContainerClickListener {
            (requireView().findViewById<TextView>(R.id.searchButton))?.run {
                // The right button submits only while the search button is visible, so it follows
                // the state driven by searchButtonVisibilityObserver.
                if (visibility == View.VISIBLE)
                    submitSearch()
            }
        }

        // set text field and actions/listeners
        requireView().findViewById<EditText>(R.id.searchTermFieldEditText).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Each edit replaces textCriteria with the full field text. A clear writes an
                    // empty string.
                    searchCriteriaFeedViewModel.textCriteria = s.toString()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }
        // Clearing the Editable fires the watcher above, so the view model also receives the empty
        // text.
        requireView().findViewById<ImageView>(R.id.searchTermFieldClearIcon).setOnClickListener {
            requireView().findViewById<EditText>(R.id.searchTermFieldEditText).text.clear()
        }

        // set location field and actions/listeners
        requireView().findViewById<EditText>(R.id.searchLocationFieldEditText).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    searchCriteriaFeedViewModel.locationCriteria = s.toString()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            // The location field always offers the search action. The term field's action changes
            // with submitSearchFromTextCriteriaFieldLiveData.
            setImeOptions(EditorInfo.IME_ACTION_SEARCH)
            // Returns true for every editor action, so the keyboard action is consumed after the
            // submit attempt.
            setOnEditorActionListener { _, _, _ ->
                submitSearch()
                true
            }
            // Only the focus state goes to the view model. Anything it derives from that state
            // arrives through the observed LiveData.
            setOnFocusChangeListener { _, hasFocus ->
                searchCriteriaFeedViewModel.locationFieldFocused = hasFocus
            }
        }
        requireView().findViewById<ImageView>(R.id.searchLocationFieldClearIcon).setOnClickListener {
            requireView().findViewById<EditText>(R.id.searchLocationFieldEditText).text.clear()
        }

        // Apply placeholder text
        args.searchEditDeepLink?.run {
            if (!termPlaceholder.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.searchTermFieldEditText).hint =
                    termPlaceholder
            }

            if (!locationPlaceholder.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.searchLocationFieldEditText).hint =
                    locationPlaceholder
            }
        }

        // The adapter reports item clicks, selections and permission requests back through
        // locationItemListener.
        locationItemAdapter =
            LocationItemAdapter(requireView().findViewById<RecyclerView>(R.id.locationsRecyclerView).context, locationItemListener)
        requireView().findViewById<RecyclerView>(R.id.locationsRecyclerView).adapter =
            locationItemAdapter
        Unit
    }

    private fun setupObservers() {
        searchCriteriaFeedViewModel.submitSearchFromTextCriteriaFieldLiveData
            .observe(viewLifecycleOwner, submitSearchFromTextCriteriaFieldObserver)

        searchCriteriaFeedViewModel.searchButtonVisibilityLiveData
            .observe(viewLifecycleOwner, searchButtonVisibilityObserver)

        searchCriteriaFeedViewModel.clearTextCriteriaFieldVisibilityLiveData
            .observe(viewLifecycleOwner, clearTextCriteriaFieldVisibilityObserver)

        searchCriteriaFeedViewModel.clearLocationCriteriaFieldVisibilityLiveData
            .observe(viewLifecycleOwner, clearLocationCriteriaFieldVisibilityObserver)

        searchCriteriaFeedViewModel.locationFieldHintText
            .observe(viewLifecycleOwner, locationFieldHintTextObserver)

        searchCriteriaFeedViewModel.locationItemWrappersLiveData.
        observe(viewLifecycleOwner, locationItemWrappersObserver)
    }

    /**
     * For true, the term field shows a search key and submits on any editor action. For false, it
     * shows Next and drops the listener, so the system's default behaviour moves focus on to the
     * next field.
     */
    private val submitSearchFromTextCriteriaFieldObserver = Observer<Boolean> { submit ->
        withViews {
            requireView().findViewById<EditText>(R.id.searchTermFieldEditText).apply {
                if (submit) {
                    setImeOptions(EditorInfo.IME_ACTION_SEARCH)
                    setOnEditorActionListener { _, _, _ ->
                        submitSearch()
                        true
                    }
                } else {
                    setImeOptions(EditorInfo.IME_ACTION_NEXT)
                    setOnEditorActionListener(null)
                }
            }
            Unit
        }
    }

    /**
     * Hides the button completely when false, which also turns off the right navigation
     * container's submit.
     */
    private val searchButtonVisibilityObserver = Observer<Boolean> { visible ->
        withViews {
            requireView().findViewById<TextView>(R.id.searchButton).let { view ->
                if (visible) view.visible() else view.gone()
            }
            Unit
        }
    }

    /**
     * Shows the clear icon for the term field only when the view model's LiveData emits true.
     */
    private val clearTextCriteriaFieldVisibilityObserver = Observer<Boolean> { visible ->
        withViews {
            if (visible) {
                requireView().findViewById<ImageView>(R.id.searchTermFieldClearIcon).visible()
            } else {
                requireView().findViewById<ImageView>(R.id.searchTermFieldClearIcon).gone()
            }
            Unit
        }
    }

    /**
     * Shows the clear icon for the location field only when the view model's LiveData emits true.
     */
    private val clearLocationCriteriaFieldVisibilityObserver = Observer<Boolean> { visible ->
        withViews {
            if (visible) {
                requireView().findViewById<ImageView>(R.id.searchLocationFieldClearIcon).visible()
            } else {
                requireView().findViewById<ImageView>(R.id.searchLocationFieldClearIcon).gone()
            }
            Unit
        }
    }

    /**
     * Each emitted string replaces the location field's current hint, including any placeholder
     * from the deep link.
     */
    private val locationFieldHintTextObserver = Observer<String> { hintText ->
        withViews {
            requireView().findViewById<EditText>(R.id.searchLocationFieldEditText).let { view ->
                view.hint = hintText
            }
            Unit
        }
    }

    /**
     * Depends on locationItemAdapter already being set, which holds because setupObservers runs
     * after setupViews.
     */
    private val locationItemWrappersObserver = Observer<List<LocationItemWrapper>> {
        locationItemAdapter.setItems(it)
    }

    /**
     * If hideKeyboard() returns true, the back press is deferred to the keyboard callback.
     * Otherwise it happens at once.
     */
    private fun dismiss() {
        if (fragmentKeyboardHelper.hideKeyboard()) {
            closeUponKeyboardDismissed = true
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * When submit() returns false, the screen stays open with the current criteria.
     */
    private fun submitSearch() {
        if (searchCriteriaFeedViewModel.submit()) {
            dismiss()
        }
    }

    internal val locationItemListener = object : LocationItemListener {

        // Adds nothing beyond the interface's default behaviour.
        override fun onItemClicked(wrapperItem: LocationItemWrapper) {
            super.onItemClicked(wrapperItem)
        }

        // Stores the chosen result before submitting, so submit() can use it in the same way the
        // search button does.
        override fun onLocationSelected(result: LocationItemWrapper.Result) {
            searchCriteriaFeedViewModel.selectedLocationResult = result
            submitSearch()
        }

        // Location settings and location permissions both lead to the same permission request.
        override fun askForLocationSettings() {
            locationPermissionHelper.requestLocationPermission(this@SearchCriteriaFeedFragment)
        }

        override fun askForLocationPermissions() {
            locationPermissionHelper.requestLocationPermission(this@SearchCriteriaFeedFragment)
        }
    }

    private val destinationChangedListener = object : DestinationChangedListener {
        override fun onDestinationChanged(
            id: Int,
            label: String?,
            nextDestination: Destination?
        ) {
            // Reports SEARCH_CLOSED only when the new destination id equals args.containerId, and
            // only while this fragment is started.
            if (id == args.containerId) {
                feedNavigationViewModel.triggerEvent(FeedNavigationEvent.SEARCH_CLOSED)
            }
        }
    }
}
