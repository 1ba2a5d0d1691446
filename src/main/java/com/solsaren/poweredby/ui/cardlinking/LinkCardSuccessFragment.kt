/*
 * Modal shown after a card is linked that fills its title, message and button text from one
 * parcelled LinkCardSuccessData in its arguments. The add-another-card button sends navigation
 * back to card linking. buildArguments packs the three strings into that parcel, and onViewCreated
 * reads it back through LinkCardSuccessFragmentArgs before it sets up insets and the modal flags.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.NonNull
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.modals.ModalFragment
import dosh.core.model.CardLinkContext

/**
 * Link card success modal whose title, message and button text come from the fragment arguments.
 */
open class LinkCardSuccessFragment : ModalFragment() {

    interface Callback {
        fun onDismissed()
        fun onAddAnotherCard()
    }

    companion object {
        val TAG: String = LinkCardSuccessFragment::class.java.simpleName

        val ARG_LINK_CARD_SUCCESS_DATA = "linkCardSuccessData"

        /**
         * Always returns a non-null Bundle despite the nullable return type, and stores the three
         * strings as one parcel rather than three separate entries.
         */
        fun buildArguments(
            @NonNull title: String,
            @NonNull message: String,
            @NonNull button: String
        ): Bundle? {
            return Bundle().apply {
                putParcelable(
                    ARG_LINK_CARD_SUCCESS_DATA,
                    LinkCardSuccessData(title, message, button)
                )
            }
        }
    }

    protected var callback: Callback? = null
    override fun getContentLayout(): Int = R.layout.dosh_card_link_success_content_layout

    override fun getTopLeftLabelString(): String = getString(R.string.dosh_all_done_for_now)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Safe calls mean a layout without this button gets no listener, and nothing happens when
        // Voyage has no instance.
        view.findViewById<TextView>(R.id.addAnotherCardButton)?.setOnClickListener {
            Voyage.getInstance()?.setSailTo(Destination.CardLink(CardLinkContext.NORMAL, true))
        }

        // With no arguments the texts from the layout stay as they are.
        arguments?.let {
            val navArgs = LinkCardSuccessFragmentArgs.fromBundle(it)
            val linkCardSuccessData = navArgs.linkCardSuccessData

            view.findViewById<TextView>(R.id.linkCardSuccessTitle).text = linkCardSuccessData.title

            view.findViewById<TextView>(R.id.linkCardSuccessMessage).text =
                linkCardSuccessData.message

            view.findViewById<TextView>(R.id.addAnotherCardButton).text =
                linkCardSuccessData.button
        }

        // The nav bar frame is registered as the top inset view before insets are handled for the
        // whole view.
        insetsHelper.setTopViewForInsets(requireView().findViewById<FrameLayout>(R.id.navBarLayout))
        insetsHelper.handleInsets(view, false)
        dismissable = true
        draggable = false

        // Called last, after the texts, insets and modal flags are in place.
        onContentSetupFinished(view)
    }
}
