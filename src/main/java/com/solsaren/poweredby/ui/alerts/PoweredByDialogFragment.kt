/*
 * Shows a modal alert with an icon, title, message and up to two action buttons, all read from the
 * fragment's arguments. The two factories fill the arguments, and onViewCreated reads them back to
 * bind the layout's views. The primary button only dismisses the dialog. The secondary button runs
 * secondaryButtonCallback, which a caller may set before the dialog is shown; otherwise onCreate
 * rebuilds it from the stored UrlAlert.
 */
package com.solsaren.poweredby.ui.alerts

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.ActionButtonsView
import dosh.core.model.UrlAlert

class PoweredByDialogFragment : DialogFragment() {
    /**
     * This callback lives on the instance only and is not stored in arguments. A recreated
     * fragment builds it again in onCreate from the UrlAlert that its arguments keep.
     */
    var secondaryButtonCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check keeps a callback that the caller set before show(). Only fragments built
        // from a UrlAlert have ARG_URL_ALERT, so fragments made by the other factory end up with
        // no callback.
        if (secondaryButtonCallback == null) arguments?.getParcelable<UrlAlert>(ARG_URL_ALERT)?.let { alert ->
            secondaryButtonCallback = {
                dismiss()
                PoweredByTransactionDialog.alertHandler.handle(alert)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dosh_poweredby_alert_modal, container, false)

        dialog?.window?.apply {
            // Transparent window background and no title bar
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature must run before the dialog's content is set, which is why it is
            // called while the view is still being created.
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, nothing is bound, but refreshUI below still runs.
        arguments?.let {

            // getInt returns 0 when the key is missing, so this relies on both factories storing
            // ARG_IMAGE_RES.
            view.findViewById<ImageView>(R.id.icon)?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(), it.getInt(ARG_IMAGE_RES)
                )
            )
            // Every icon gets the primary colour as a tint, whatever colours its drawable has.
            view.findViewById<ImageView>(R.id.icon)
                ?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.dosh_core_primary))

            // The two-argument getString falls back to "" when the key is missing or holds null,
            // so the title and message are never set to null.
            view.findViewById<TextView>(R.id.title)?.text = it.getString(ARG_TITLE, "")
            view.findViewById<TextView>(R.id.message)?.text = it.getString(ARG_MESSAGE, "")
            // A missing, empty or blank label leaves the primary button unconfigured; for example,
            // a label of "  " gets neither its text nor its click listener.
            if (it.getString(ARG_PRIMARY_BUTTON_TEXT)?.isNotBlank() == true) {
                view.findViewById<ActionButtonsView>(R.id.actionButtonsView)
                    .setPrimaryButtonText(it.getString(ARG_PRIMARY_BUTTON_TEXT))
                view.findViewById<ActionButtonsView>(R.id.actionButtonsView)
                    .setOnPrimaryButtonClick {
                        // The primary action does nothing but close the dialog.
                        dismiss()
                    }
            }

            if (it.getString(ARG_SECONDARY_BUTTON_TEXT)?.isNotBlank() == true) {
                view.findViewById<ActionButtonsView>(R.id.actionButtonsView)
                    .setSecondaryButtonText(it.getString(ARG_SECONDARY_BUTTON_TEXT))
                view.findViewById<ActionButtonsView>(R.id.actionButtonsView)
                    .setOnSecondaryButtonClick { secondaryButtonCallback?.invoke() }
                view.findViewById<ActionButtonsView>(R.id.actionButtonsView)
                    ?.setShouldApplyOutline(false)
            }
        }
        // This runs after every setter above and also when arguments is null.
        view.findViewById<ActionButtonsView>(R.id.actionButtonsView).refreshUI()
    }

    companion object {
        private const val ARG_IMAGE_URL: String = "ARG_IMAGE_URL"
        private const val ARG_IMAGE_RES: String = "ARG_IMAGE_RES"
        private const val ARG_LAYOUT_RES: String = "ARG_LAYOUT_RES"
        private const val ARG_SHOULD_HIDE_IMAGE: String = "ARG_SHOULD_HIDE_IMAGE"
        private const val ARG_TITLE: String = "ARG_TITLE"
        private const val ARG_MESSAGE: String = "ARG_MESSAGE"
        private const val ARG_MESSAGE_GRAVITY: String = "ARG_MESSAGE_GRAVITY"
        private const val ARG_PRIMARY_BUTTON_TEXT: String = "ARG_PRIMARY_BUTTON_TEXT"
        private const val ARG_SECONDARY_BUTTON_TEXT: String = "ARG_SECONDARY_BUTTON_TEXT"
        private const val ARG_TERTIARY_BUTTON_TEXT: String = "ARG_TERTIARY_BUTTON_TEXT"
        private const val ARG_IS_DISMISSIBLE: String = "ARG_IS_DISMISSIBLE"
        private const val ARG_DISMISSIBLE_TYPE: String = "ARG_DISMISSIBLE_TYPE"
        private const val ARG_ADD_SYSTEM_INSETS: String = "ARG_ADD_SYSTEM_INSETS"
        private const val ARG_ORIENTATION: String = "ARG_ORIENTATION"
        private const val ARG_SHOULD_POP_WHEN_DISMISSED: String = "ARG_SHOULD_POP_WHEN_DISMISSED"
        /**
         * Only the UrlAlert factory stores this key, and onCreate reads it to rebuild the
         * secondary callback.
         */
        private const val ARG_URL_ALERT: String = "ARG_URL_ALERT"

        /**
         * Sets a single primary button and no secondary button, so the dialog can only be
         * dismissed.
         */
        fun newInstance(
            title: String, subTitle: String, icon: Int, buttonText: String
        ) = PoweredByDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, subTitle)
                putInt(ARG_IMAGE_RES, icon)
                putString(ARG_PRIMARY_BUTTON_TEXT, buttonText)
            }
        }

        fun newInstance(
            urlAlert: UrlAlert, icon: Int
        ) = PoweredByDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, urlAlert.title)
                putString(ARG_MESSAGE, urlAlert.body)
                // The alert's action label goes on the secondary button and its cancel label on
                // the primary button. Tapping cancel only dismisses the dialog, while tapping the
                // action also passes the alert to the handler.
                putString(ARG_SECONDARY_BUTTON_TEXT, urlAlert.actionButton)
                putString(ARG_PRIMARY_BUTTON_TEXT, urlAlert.cancelButton)
                putInt(ARG_IMAGE_RES, icon)
                putParcelable(ARG_URL_ALERT, urlAlert)
            }
        }
    }
}
