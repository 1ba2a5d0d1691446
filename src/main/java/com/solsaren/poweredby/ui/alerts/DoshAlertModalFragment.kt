/*
 * Shows a configurable alert modal with an icon, a title, a message and up to three action
 * buttons. The nested Builder collects content and click lambdas. It packs the content into a
 * parcelable AlertModalData under the arguments bundle, then either hands the built fragment to a
 * host activity that is a DoshModalFragmentLauncher or sends the data through Voyage navigation.
 * In onViewCreated the fragment reads the data back and fills its views. Each button click
 * dismisses the modal first, then runs the lambda set by build(), or, when that lambda is null,
 * the matching AlertModalCallback method found in onAttach.
 */
package com.solsaren.poweredby.ui.alerts

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.ActionButtonsView
import com.solsaren.poweredby.ui.common.ModalConstraintLayout
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.modals.ModalFragment
import dosh.core.extensions.secondLastOrNull
import kotlinx.android.parcel.Parcelize

open class DoshAlertModalFragment : ModalFragment() {

    /**
     * These lambdas are set only by Builder.build() and are plain fields, not saved in the bundle.
     * A fragment created any other way has them null and relies on alertModalCallback.
     */
    private var onPrimaryButtonClick: (() -> Unit)? = null
    private var onSecondaryButtonClick: (() -> Unit)? = null
    private var onTertiaryButtonButtonClick: (() -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Written by build() and again from the arguments in onViewCreated, then read by onInsetsSet.
     */
    private var addSystemBarInsets: Boolean = false
    private var dismissibleType: AlertDismissibleType = AlertDismissibleType.Dismissible
    /**
     * Resolved in onAttach and cleared in onDetach, so the fragment does not keep a reference to
     * its host after detaching.
     */
    private var alertModalCallback: AlertModalCallback? = null

    override fun getContentLayout(): Int = R.layout.dosh_alert_content

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments there is nothing to render, so the modal closes itself and returns
        // early, skipping onContentSetupFinished as well.
        if (arguments == null) {
            dismiss()
            return
        } else {
            arguments?.let {
                val safeArgs = DoshAlertModalFragmentArgs.fromBundle(it)
                with(safeArgs.alertModalData) {
                    addSystemBarInsets = this.addSystemInsets
                    // This boolean comes from dismissibleType.value in getAlertModalData, so it
                    // matches the value build() already assigned.
                    dismissable = this.dismissible
                    this@DoshAlertModalFragment.dismissibleType = this.dismissibleType
                    initOrientation(this)
                    initImage(this)
                    initTitle(this)
                    initMessage(this)
                    initMessageGravity(this)
                    initPrimaryButton(this)
                    initSecondaryButton(this)
                    initTertiaryButton(this)
                    this@DoshAlertModalFragment.shouldPopWhenDismissed = this.shouldPopWhenDismissed
                    // Called once, after orientation and all three buttons are configured, so the
                    // buttons view redraws with the final setup.
                    view.findViewById<ActionButtonsView>(R.id.actionButtonsView)?.refreshUI()
                }
            }
        }
        // Following call let's app set content views that are specific to some DoshAlertModalFragment implementation
        onContentSetupFinished(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Takes the second-to-last fragment of the parent manager, which is null with fewer than
        // two. If it implements AlertModalCallback it is preferred over the activity. If neither
        // implements it, the callback stays null and clicks without lambdas do nothing beyond
        // dismissing.
        val parentFragment = parentFragmentManager.fragments.secondLastOrNull()
        when {
            parentFragment is AlertModalCallback -> alertModalCallback = parentFragment
            context is AlertModalCallback -> alertModalCallback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        alertModalCallback = null
    }

    override fun onInsetsSet(view: View) {
        // Example: a container bottom margin of 16px plus a system window bottom inset of 48px
        // yields 64px. Nothing changes when lastInsets is null or the params carry no margins.
        if (addSystemBarInsets) {
            val container = view.findViewById<ModalConstraintLayout?>(R.id.container)
            val layoutParams = container?.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                insetsHelper.lastInsets?.let {
                    layoutParams.bottomMargin =
                            layoutParams.bottomMargin + WindowInsetsCompat.toWindowInsetsCompat(it).systemWindowInsetBottom
                }
                // Assigning the params back is what makes the container pick up the changed margin
                // and lay out again.
                view.findViewById<ModalConstraintLayout>(R.id.container)?.layoutParams = layoutParams
            }
        }
    }

    private fun initOrientation(alertModalData: AlertModalData) {
        // A null orientation leaves the buttons view with whatever orientation it already has.
        alertModalData.orientation?.let {
            view?.findViewById<ActionButtonsView>(R.id.actionButtonsView)?.orientation = it
        }
    }

    private fun initImage(alertModalData: AlertModalData) {
        // The branches are checked in order: hide flag, then a non-blank URL loaded by Glide, then
        // a local resource. Builder data always carries a resource, defaulting to
        // alert_server_error, so an icon shows unless hidden.
        when {
            alertModalData.shouldHideImage -> view?.findViewById<ImageView>(R.id.icon)?.gone()
            // prio for image loading from http
            !alertModalData.imageUrl.isNullOrBlank() -> view?.findViewById<ImageView>(R.id.icon)?.let {
                Glide.with(it)
                    .load(alertModalData.imageUrl)
                    .into(it)
            }
            // fallback to local resource if there is no http address
            alertModalData.imageResId != null -> view?.findViewById<ImageView>(R.id.icon)?.setImageResource(
                alertModalData.imageResId!!
            )
        }
    }

    private fun initTitle(alertModalData: AlertModalData) {
        // visible() is called only for a non-blank title; otherwise the view keeps the visibility
        // its layout gives it.
        if (!alertModalData.title.isNullOrBlank()) {
            view?.findViewById<TextView>(R.id.title)?.text = alertModalData.title
            view?.findViewById<TextView>(R.id.title)?.visible()
        }
    }

    private fun initMessage(alertModalData: AlertModalData) {
        if (!alertModalData.message.isNullOrBlank()) {
            view?.findViewById<TextView>(R.id.message)?.text = alertModalData.message
            view?.findViewById<TextView>(R.id.message)?.visible()
        }
    }

    private fun initMessageGravity(alertModalData: AlertModalData) {
        // Applied even when the message is blank. Builder data defaults to Gravity.START.
        view?.findViewById<TextView>(R.id.message)?.gravity = alertModalData.messageGravity
    }

    private fun initPrimaryButton(alertModalData: AlertModalData) {
        // A blank label means neither text nor click handler is set, so this button is left as the
        // buttons view has it.
        if (!alertModalData.primaryButtonText.isNullOrBlank()) {
            alertModalData.primaryButtonText?.let {
                view?.findViewById<ActionButtonsView>(R.id.actionButtonsView)?.primaryButtonText = it
            }
            view?.findViewById<ActionButtonsView>(R.id.actionButtonsView)?.onPrimaryButtonClick = {
                onPrimaryButtonClick()
            }
        }
    }

    @CallSuper
    protected open fun onPrimaryButtonClick() {
        dismiss()
        // A non-null lambda returns Unit, so the elvis branch runs only when no lambda was set.
        // Overrides must call super, or the modal will not dismiss.
        onPrimaryButtonClick?.invoke() ?: run { alertModalCallback?.onAlertPrimaryButtonClicked() }
    }

    private fun initSecondaryButton(alertModalData: AlertModalData) {
        if (!alertModalData.secondaryButtonText.isNullOrBlank()) {
            alertModalData.secondaryButtonText?.let {
                view?.findViewById<ActionButtonsView>(R.id.actionButtonsView)?.secondaryButtonText = it
            }
            view?.findViewById<ActionButtonsView>(R.id.actionButtonsView)?.onSecondaryButtonClick = {
                onSecondaryButtonClick()
            }
        }
    }

    @CallSuper
    protected open fun onSecondaryButtonClick() {
        dismiss()
        // Same order as the primary button: dismiss, then the lambda, or the callback when the
        // lambda is null.
        onSecondaryButtonClick?.invoke() ?: run { alertModalCallback?.onAlertSecondaryButtonClicked() }
    }

    private fun initTertiaryButton(alertModalData: AlertModalData) {
        if (!alertModalData.tertiaryButtonText.isNullOrBlank()) {
            alertModalData.tertiaryButtonText?.let {
                view?.findViewById<ActionButtonsView>(R.id.actionButtonsView)?.tertiaryButtonText = it
            }
            view?.findViewById<ActionButtonsView>(R.id.actionButtonsView)?.onTertiaryButtonClick = {
                onTertiaryButtonButtonClick()
            }
        }
    }

    @CallSuper
    protected open fun onTertiaryButtonButtonClick() {
        dismiss()
        // Same order as the other buttons: dismiss, then the lambda, or the callback when the
        // lambda is null.
        onTertiaryButtonButtonClick?.invoke() ?: run { alertModalCallback?.onAlertTertiaryButtonClicked() }
    }

    override fun onDismissed() {
        super.onDismissed()
        // Runs the dismiss lambda when one was set by build(); otherwise it notifies
        // alertModalCallback.
        onDismissCallback?.invoke() ?: run { alertModalCallback?.onAlertDismissed() }
    }

    // <editor-fold desc="Builder" defaultstate="collapsed">
    open class Builder {
        /**
         * The empty default is blank, so initImage falls through to imageRes unless a URL is set.
         */
        private var imageUrl: String = ""

        @DrawableRes
        private var imageRes: Int = R.drawable.alert_server_error
        private var shouldHideImage: Boolean = false
        private var title: String = ""
        private var message: String = ""
        private var gravity: Int = Gravity.START
        private var primaryButtonText: String = ""
        private var secondaryButtonText: String = ""
        private var tertiaryButtonText: String = ""
        /**
         * Only the deprecated setter writes this field. The arguments use dismissibleType instead.
         */
        private var isDismissible: Boolean = true
        private var shouldPopWhenDismissed: Boolean = true
        private var onPrimaryButtonClick: (() -> Unit)? = null
        private var onSecondaryButtonClick: (() -> Unit)? = null
        private var onTertiaryButtonClick: (() -> Unit)? = null
        private var onDismissCallback: (() -> Unit)? = null
        private var orientation: ActionButtonsView.Orientation? = null
        private var addSystemBarInsets: Boolean = false
        private var dismissibleType: AlertDismissibleType = AlertDismissibleType.Dismissible

        @Suppress("unused")
        fun setImageUrl(imageUrl: String) = apply {
            this.imageUrl = imageUrl
        }

        fun setImageRes(@DrawableRes imageRes: Int) = apply {
            this.imageRes = imageRes
        }

        fun hideImage() = apply {
            shouldHideImage = true
        }

        fun setTitle(title: String) = apply {
            this.title = title
        }

        fun setMessage(message: String) = apply {
            this.message = message
        }

        fun setMessageGravity(gravity: Int) = apply {
            this.gravity = gravity
        }

        fun setPrimaryButton(text: String, callback: (() -> Unit)? = null) = apply {
            this.primaryButtonText = text
            this.onPrimaryButtonClick = callback
        }

        fun setSecondaryButton(text: String, callback: (() -> Unit)? = null) = apply {
            this.secondaryButtonText = text
            this.onSecondaryButtonClick = callback
        }

        fun setTertiaryButton(text: String, callback: (() -> Unit)? = null) = apply {
            this.tertiaryButtonText = text
            this.onTertiaryButtonClick = callback
        }

        @Deprecated(
            "Dismissible now supports more options, please use setDismissibleType() method"
        )
        fun setIsDismissible(isDismissible: Boolean) = apply {
            this.isDismissible = isDismissible
            // Maps true to Dismissible and false to NotDismissible, overwriting any type set
            // earlier.
            dismissibleType = if (this.isDismissible) {
                AlertDismissibleType.Dismissible
            } else {
                AlertDismissibleType.NotDismissible
            }
        }

        fun setDismissibleType(type: AlertDismissibleType) = apply {
            this.dismissibleType = type
        }

        fun setDismissListener(onDismissCallback: () -> Unit) = apply {
            this.onDismissCallback = onDismissCallback
        }

        fun setOrientation(orientation: ActionButtonsView.Orientation) = apply {
            this.orientation = orientation
        }

        fun setAddSystemBarInsets(addSystemBarInsets: Boolean) = apply {
            this.addSystemBarInsets = addSystemBarInsets
        }

        @Suppress("unused")
        fun setShouldPopWhenDismissed(shouldPop: Boolean) = apply {
            this.shouldPopWhenDismissed = shouldPop
        }

        /**
         * Subclasses can override this to add extra keys. The alert data is stored under
         * ARG_ALERT_MODAL_DATA.
         */
        protected open fun createArguments(): Bundle = Bundle().apply {
            putParcelable(
                ARG_ALERT_MODAL_DATA,
                getAlertModalData()
            )
        }

        /**
         * Arguments are positional and must follow AlertModalData's constructor order.
         * dismissibleType.value fills the plain dismissible boolean, and the sealed type is passed
         * alongside it.
         */
        protected fun getAlertModalData() = AlertModalData(
            imageUrl,
            imageRes,
            shouldHideImage,
            title,
            message,
            gravity,
            primaryButtonText,
            secondaryButtonText,
            tertiaryButtonText,
            dismissibleType.value,
            dismissibleType,
            addSystemBarInsets,
            orientation,
            shouldPopWhenDismissed
        )

        /**
         * Subclasses override this to return their own fragment type. build() then configures
         * whatever instance comes back.
         */
        protected open fun createDialog(): DoshAlertModalFragment = DoshAlertModalFragment()

        @CallSuper
        protected open fun build(): DoshAlertModalFragment {
            // Sets the fragment's private fields directly, which the nesting allows. Only these
            // assignments carry the lambdas; the bundle holds content only.
            return createDialog().apply {
                arguments = createArguments()
                onPrimaryButtonClick = this@Builder.onPrimaryButtonClick
                onSecondaryButtonClick = this@Builder.onSecondaryButtonClick
                onTertiaryButtonButtonClick = this@Builder.onTertiaryButtonClick
                // Sets dismissable right away. onViewCreated sets it again from the parcel with
                // the same value.
                dismissable = this@Builder.dismissibleType.value
                onDismissCallback = this@Builder.onDismissCallback
                addSystemBarInsets = this@Builder.addSystemBarInsets
            }
        }

        fun show(activity: FragmentActivity, forceShowingWithVoyage: Boolean = false): AlertModalCallback {
            // The returned object forwards each event to this builder's lambdas and is not
            // registered anywhere here. The caller decides how to use it.
            val callback = object : AlertModalCallback {
                override fun onAlertPrimaryButtonClicked() {
                    this@Builder.onPrimaryButtonClick?.let { it() }
                }

                override fun onAlertSecondaryButtonClicked() {
                    this@Builder.onSecondaryButtonClick?.let { it() }
                }

                override fun onAlertTertiaryButtonClicked() {
                    this@Builder.onTertiaryButtonClick?.let { it() }
                }

                override fun onAlertDismissed() {
                    this@Builder.onDismissCallback?.let { it() }
                }
            }
            // With forceShowingWithVoyage set, the launcher is skipped even when the activity is
            // one.
            if (forceShowingWithVoyage) {
                showWithVoyage()
            } else {
                // show the alert using the launcher, if it's available, otherwise open the alert via voyage
                (activity as? DoshModalFragmentLauncher).let {
                    // When the activity is not a DoshModalFragmentLauncher, the alert goes through
                    // Voyage. On that path only AlertModalData travels, so no lambdas reach the
                    // fragment.
                    it?.show(build()) ?: showWithVoyage()
                }
            }
            return callback
        }

        protected open fun showWithVoyage() {
            // When Voyage.instance is null, the call is skipped and no alert is shown.
            Voyage.instance?.setSailTo(Destination.AlertModal(getAlertModalData()))
        }
    }

    /**
     * Implemented by the fragment found in onAttach or by the activity. Each method is used only
     * when the matching lambda is absent.
     */
    interface AlertModalCallback {
        fun onAlertPrimaryButtonClicked()
        fun onAlertSecondaryButtonClicked()
        fun onAlertTertiaryButtonClicked()
        fun onAlertDismissed()
    }

    /**
     * Parcelable so it can travel inside AlertModalData. value gives the plain boolean form that
     * dismissable uses.
     */
    sealed class AlertDismissibleType(val value: Boolean) : Parcelable {
        @Parcelize
        object Dismissible : AlertDismissibleType(true)

        @Parcelize
        object NotDismissible : AlertDismissibleType(false)
    }

    companion object {
        const val TAG = "DoshAlertModalFragment"
        /**
         * The key under which createArguments stores the alert data.
         */
        private const val ARG_ALERT_MODAL_DATA = "alertModalData"
    }
    // </editor-fold>
}
