/*
 * Shows an educational alert, looked up by an alert id, as a no-title dialog and lets its buttons
 * open deep links. The id and optional enter and exit animations are stored in the arguments by
 * newInstance and read lazily. onViewCreated sets up the list adapter, observes the view model's
 * uiModel and errorData, then asks it to fetch the alert. uiModelObserver fills the views,
 * errorDataObserver stacks an error modal in the child fragment manager, and each button press
 * goes through handleDeepLinkFor, which ends by dismissing the dialog in every case except an
 * action without a usable URI.
 */
package com.solsaren.poweredby.ui.programeducation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.AnimRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.ui.PoweredByUiOptions
import com.solsaren.poweredby.ui.common.BouncingDotsView
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.setFormattedText
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.extensions.withViews
import com.solsaren.poweredby.ui.common.modals.ErrorAlertData
import com.solsaren.poweredby.ui.common.modals.ErrorModalFragment
import com.solsaren.poweredby.ui.onboarding.education.EducationalAlertUiModel
import com.solsaren.poweredby.ui.program_education.EducationAlertListContentAdapter
import com.solsaren.poweredby.ui.widget.OffersWidgetViewModelProvider
import dosh.core.DoshAnimation
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.ActionButton
import dosh.core.model.uriWithPoweredByDoshScheme

internal class ProgramEducationFragment : DialogFragment(), ErrorModalFragment.ErrorModalCallback {
    /**
     * First read in onViewCreated, so a fragment built without newInstance fails there with
     * IllegalStateException.
     */
    private val alertId by lazy {
        arguments?.getString(ARG_ALERT_ID) ?: throw IllegalStateException("No alertId found.")
    }
    /**
     * Bundle.getInt returns 0 for an absent key, so when newInstance skipped a null animation this
     * yields 0; it is null only when the arguments themselves are null.
     */
    private val enterAnimationId: Int? by lazy {
        arguments?.getInt(ARG_ENTER_ANIM)
    }
    private val exitAnimationId: Int? by lazy {
        arguments?.getInt(ARG_EXIT_ANIM)
    }
    /**
     * Getter, not a stored value, so each use re-reads the current instance, which may be null.
     */
    private val poweredByDosh get() = PoweredByDosh.instance
    /**
     * Throws if the SDK dependencies have no view model factory, and yields null while the
     * fragment has no context. The view model is scoped to the host activity, not to this
     * fragment, so it outlives the dialog. Any context other than a FragmentActivity or
     * AppCompatActivity throws ClassCastException.
     */
    private val viewModel: ProgramEducationViewModel? by lazy {
        val viewModelFactory = poweredByDosh?.dependencies?.viewModelFactory
            ?: throw IllegalStateException("Ensure PoweredByDosh is initialized before rendering ProgramEducation")

        val provider = OffersWidgetViewModelProvider(context ?: return@lazy null, viewModelFactory)
        val context = provider.context
        if (context is FragmentActivity) {
            ViewModelProviders.of(context, provider.factory).get(ProgramEducationViewModel::class.java)
        } else if (context is AppCompatActivity) {
            ViewModelProviders.of(context, provider.factory).get(ProgramEducationViewModel::class.java)
        } else {
            throw ClassCastException("Please ensure that the OffersWidget or ProgramEducation Context is a valid AppCompatActivity, FragmentActivity or Fragment")
        }
    }
    /**
     * Assigned in onViewCreated before the observers are registered, and uiModelObserver depends
     * on that order.
     */
    private lateinit var alertListContentAdapter: EducationAlertListContentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DoshEducationalAlertDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the DialogFragment attaches the view itself.
        return inflater.inflate(R.layout.dosh_program_education, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Recyclerview + Adapter Setup
        alertListContentAdapter =
                EducationAlertListContentAdapter(requireContext(), emptyList())
        // Starts empty; the list is filled by updateData when a uiModel arrives.
        requireView().findViewById<RecyclerView>(R.id.programEducationContent).adapter = alertListContentAdapter

        // Observers use viewLifecycleOwner, so they stop when the view is destroyed. An
        // activity-scoped model may hand its last value to them at once. If viewModel is null
        // nothing is fetched and the loading dots stay.
        viewModel?.apply {
            uiModel.observe(viewLifecycleOwner, uiModelObserver)
            errorData.observe(viewLifecycleOwner, errorDataObserver)
            fetchAlertFor(alertId)
        }

    }

    /**
     * A null model is ignored. Otherwise the loading dots are hidden, and each optional field
     * shows its view with the text or hides it when null.
     */
    private val uiModelObserver = Observer<EducationalAlertUiModel?> { uiModel ->
        uiModel?.let { model ->
            withViews {

                val alertLoadingDotsView = requireView().findViewById<BouncingDotsView>(R.id.alertLoadingDotsView)
                alertLoadingDotsView.gone()

                // NavigationBar
                val leftButton = model.leftNavActionButton
                // With no left title the text from the layout is kept, yet the click listener is
                // still installed.
                leftButton?.title?.let { title ->
                    requireView().findViewById<TextView>(R.id.navBarLeftActionTextView).text = title
                }
                val navBarLayout = requireView().findViewById<NavigationBarLayout>(R.id.navBar)
                // With a null leftButton the tap only dismisses, through handleDeepLinkFor.
                navBarLayout.setLeftContainerClickListener {
                    handleDeepLinkFor(leftButton)
                }

                val primaryButton = model.primaryNavActionButton
                // The button is visible only when the primary action has a title; the listener
                // below is set either way.
                primaryButton?.title?.let { title ->
                    requireView().findViewById<Button>(R.id.programEducationPrimaryBtn).visible()
                    requireView().findViewById<Button>(R.id.programEducationPrimaryBtn).text = title
                } ?: requireView().findViewById<Button>(R.id.programEducationPrimaryBtn).gone()

                val primaryBtn = requireView().findViewById<Button>(R.id.programEducationPrimaryBtn)
                primaryBtn.setOnClickListener {
                    handleDeepLinkFor(primaryButton)
                }

                model.title?.let {
                    requireView().findViewById<TextView>(R.id.programEducationTitle).visible()
                    requireView().findViewById<TextView>(R.id.programEducationTitle).text = it
                } ?: requireView().findViewById<TextView>(R.id.programEducationTitle).gone()


                model.subTitle?.let {
                    requireView().findViewById<TextView>(R.id.programEducationSubTitle).visible()
                    requireView().findViewById<TextView>(R.id.programEducationSubTitle).text = it
                } ?: requireView().findViewById<TextView>(R.id.programEducationSubTitle).gone()

                model.additionalInfo?.let {
                    // additionalInfo goes through setFormattedText rather than plain text
                    // assignment.
                    requireView().findViewById<TextView>(R.id.additionalInfo).setFormattedText(it)
                    requireView().findViewById<TextView>(R.id.additionalInfo).visible()
                } ?: requireView().findViewById<TextView>(R.id.additionalInfo).gone()

                alertListContentAdapter.updateData(model.alertListContent)
            }
        }
    }

    private val errorDataObserver = Observer<ErrorAlertData?> { errorAlertData ->
        errorAlertData?.let {
            // Set before newInstance so the modal is created knowing it lives in a child fragment
            // manager; its button callbacks land in onPrimaryButtonClicked and
            // onSecondaryButtonClicked.
            it.isInChildFragmentManager = true
            val errorModalFragment = ErrorModalFragment.newInstance(it)
            childFragmentManager.beginTransaction().apply {
                setReorderingAllowed(true)
                setCustomAnimations(
                    DoshAnimation.TRANSFER.enter, DoshAnimation.TRANSFER.exit,
                    DoshAnimation.TRANSFER.popEnter, DoshAnimation.TRANSFER.popExit
                )
                // Putting the modal on the back stack lets back remove it with the TRANSFER pop
                // animations.
                addToBackStack(errorModalFragment.javaClass.name)
                add(R.id.errorContainer, errorModalFragment)
                commit()
            }
        }
    }

    /**
     * A null button, a null action or a NoOp action skips navigation and just dismisses. When
     * DoshDeepLink.from returns null the dialog is also dismissed without navigating.
     */
    private fun handleDeepLinkFor(actionButton: ActionButton?) {
        actionButton?.action?.let { action ->
            if (action.deepLinkAction !is DeepLinkAction.NoOp) {
                // Without a usable URI the dialog stays open
                val uri = action.uriWithPoweredByDoshScheme ?: return
                val deepLink = DoshDeepLink.from(uri)
                // The chosen animations travel with the deep link, together with the default feed
                // title string.
                val doshUiOptions =
                    PoweredByUiOptions(
                        feedTitle = getString(R.string.dosh_default_feed_title),
                        enterAnimationId = enterAnimationId,
                        exitAnimationId = exitAnimationId
                    )
                deepLink?.let { link ->
                    poweredByDosh?.handleDeepLink(requireActivity(), link, doshUiOptions)
                }
            }
        }
        // Reached after every path except the early return for a missing URI.
        dismiss()
    }

    override fun onPrimaryButtonClicked() {
        // Both error-modal buttons close the whole education dialog, not just the modal.
        dismiss()
    }
    override fun onSecondaryButtonClicked() {
        dismiss()
    }
    companion object {
        const val TAG = "DoshProgramEducationFragment"

        /**
         * Default alert id used when newInstance is called without one.
         */
        private const val OFFERS_WIDGET_ALERT_ID = "sdk-how-cash-back-offers-work"
        private const val ARG_ALERT_ID = "alertId"
        private const val ARG_ENTER_ANIM = "ARG_ENTER_ANIM"
        private const val ARG_EXIT_ANIM = "ARG_EXIT_ANIM"

        /**
         * The method for getting a new instance
         */
        fun newInstance(
            alertId: String = OFFERS_WIDGET_ALERT_ID,
            @AnimRes enterAnimationId: Int?,
            @AnimRes exitAnimationId: Int?
        ): ProgramEducationFragment {
            // Null animation ids are not stored, leaving their keys absent from the bundle.
            val args = Bundle()
            args.putString(ARG_ALERT_ID, alertId)
            enterAnimationId?.let { args.putInt(ARG_ENTER_ANIM, it) }
            exitAnimationId?.let { args.putInt(ARG_EXIT_ANIM, it) }
            val fragment =
                ProgramEducationFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
