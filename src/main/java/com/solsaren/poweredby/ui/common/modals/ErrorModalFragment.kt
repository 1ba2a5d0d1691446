/*
 * Shows an error modal built from the ErrorAlertData stored in its arguments: an icon, a title, a
 * message and two action buttons. When it attaches, it looks for an ErrorModalCallback receiver,
 * and it clears that receiver again when it detaches. A button click first closes the modal,
 * either by popping the parent back stack or by dismissing it, and only then notifies the
 * receiver. Image URLs that fail the web URL pattern are not loaded; they go to
 * ErrorModalViewModel instead. Instances must be created through newInstance, because reading
 * errorData without its argument throws.
 */
package com.solsaren.poweredby.ui.common.modals

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.ActionButtonsView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.utils.getPreviousFragment
import dosh.core.extensions.secondLastOrNull
import dosh.core.utils.noOp
import javax.inject.Inject
import kotlin.jvm.JvmStatic

internal class ErrorModalFragment : ModalFragment() {

    /**
     * Only the two button methods must be implemented, because the top-left label and dismissal
     * hooks default to noOp.
     */
    interface ErrorModalCallback {
        fun onPrimaryButtonClicked()
        fun onSecondaryButtonClicked()
        fun onTopLeftLabelButtonClicked() = noOp()
        fun onErrorModalDismissed() = noOp()
    }

    /**
     * A null value means no receiver was found or the fragment is detached, and every notification
     * then goes through ?. and is skipped.
     */
    private var errorModalCallback: ErrorModalCallback? = null

    companion object {
        private const val ARG_DATA = "errorAlertData"

        @JvmStatic
        fun newInstance(errorData: ErrorAlertData): ErrorModalFragment {
            return ErrorModalFragment().apply {
                arguments = getArguments(errorData)
            }
        }

        /**
         * Returns the same Bundle that newInstance attaches, so callers can build the arguments
         * without creating the fragment.
         */
        @JvmStatic
        fun getArguments(errorData: ErrorAlertData): Bundle {
            return Bundle().apply {
                putParcelable(ARG_DATA, errorData)
            }
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * The view model is created lazily, so the injected factory is read only on first use, which
     * happens only for an invalid image URL in bind.
     */
    private val viewModel: ErrorModalViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(ErrorModalViewModel::class.java)
    }

    /**
     * The first read happens in onViewCreated or getTopLeftLabelString. If ARG_DATA is missing at
     * that point, it throws IllegalStateException.
     */
    private val errorData by lazy {
        arguments?.getParcelable<ErrorAlertData>(ARG_DATA) ?: throw IllegalStateException(javaClass.name + " has been initialized without calling the newInstance() method")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val fragmentParent = parentFragment

        val fragmentParentBehindContainer =
            activity?.supportFragmentManager?.getPreviousFragment()

        val activityFragmentManager = activity?.supportFragmentManager
        // Glide's headless SupportRequestManagerFragment is left out so that it cannot occupy a
        // position in the fragment list.
        val activityFragments = activityFragmentManager?.fragments?.filterNot { it is SupportRequestManagerFragment }
        val secondLastFragment = activityFragments?.secondLastOrNull()
        val previousNavHost = secondLastFragment as? NavHostFragment
        val previousNavHostFragment = previousNavHost?.childFragmentManager?.fragments?.lastOrNull()

        // First match wins: parent, fragment behind this one, current fragment of the previous nav host, host context
        when {
            // If none of the four candidates implements the interface, errorModalCallback stays
            // null.
            fragmentParent is ErrorModalCallback -> errorModalCallback = fragmentParent
            fragmentParentBehindContainer is ErrorModalCallback -> errorModalCallback = fragmentParentBehindContainer
            previousNavHostFragment is ErrorModalCallback -> errorModalCallback = previousNavHostFragment
            context is ErrorModalCallback -> errorModalCallback = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Dropping the receiver keeps the fragment from notifying a host it is no longer attached
        // to.
        errorModalCallback = null
    }

    override fun getContentLayout(): Int = R.layout.dosh_error_modal_content

    override fun getTopLeftLabelString() = errorData.topLeftLabelText.orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup(view)
        val topLeftLabel = requireView().findViewById<TextView>(R.id.topLeftLabel)
        topLeftLabel?.setOnClickListener {
            errorModalCallback?.onTopLeftLabelButtonClicked()
        }
    }

    private fun setup(view: View) {
        bind(view)
        clickListeners(view)
        onContentSetupFinished(view)
    }

    private fun clickListeners(view: View) {
        view.findViewById<ActionButtonsView>(R.id.actionButtons).setOnPrimaryButtonClick {
            // The receiver is copied first because pop runs popBackStackImmediate, which can
            // detach this fragment and null the field before the notification.
            val callback = errorModalCallback
            if (errorData.isInChildFragmentManager) pop() else dismiss()
            callback?.onPrimaryButtonClicked()
        }

        view.findViewById<ActionButtonsView>(R.id.actionButtons).setOnSecondaryButtonClick {
            val callback = errorModalCallback
            if (errorData.isInChildFragmentManager) pop() else dismiss()
            callback?.onSecondaryButtonClicked()
        }
    }

    private fun bind(view: View) {
        draggable = errorData.draggable
        dismissable = errorData.cancelable
        val imageUrl = errorData.imageUrl
        val imageResId = errorData.imageResId
        // The resource id takes precedence, so data with both an id and a URL shows the resource.
        // A URL that fails the pattern is reported rather than loaded.
        when {
            imageResId != null -> view.findViewById<ImageView>(R.id.icon).setImageResource(imageResId)
            imageUrl != null -> {
                if (Patterns.WEB_URL.matcher(imageUrl).matches())
                    Glide.with(view).load(errorData.imageUrl).into(view.findViewById<ImageView>(R.id.icon))
                else if (errorData.imageUrl != null)
                    viewModel.onImageURLInvalid(imageUrl)
            }
            else -> view.findViewById<ImageView>(R.id.icon).gone()
        }
        view.findViewById<TextView>(R.id.title).text = errorData.title
        view.findViewById<TextView>(R.id.message).text = errorData.message

        // When the text is null, the button keeps the text from the layout.
        errorData.primaryButtonText?.let {
            view.findViewById<ActionButtonsView>(R.id.actionButtons).setPrimaryButtonText(it)
        }

        errorData.secondaryButtonText?.let {
            view.findViewById<ActionButtonsView>(R.id.actionButtons).setSecondaryButtonText(it)
        }

        // This runs after both texts are set so that the buttons reflect them.
        view.findViewById<ActionButtonsView>(R.id.actionButtons).refreshUI()
    }

    private fun pop() {
        parentFragmentManager.popBackStackImmediate()
    }

    override fun onDismissed() {
        super.onDismissed()
        // This notifies the receiver for any dismissal, in addition to the button callbacks.
        errorModalCallback?.onErrorModalDismissed()
    }
}
