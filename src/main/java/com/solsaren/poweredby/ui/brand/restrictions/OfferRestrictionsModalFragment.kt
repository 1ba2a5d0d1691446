/*
 * Shows an offer's restrictions in a modal: a title, a subtitle, an HTML body and one action
 * button, all taken from the inline offer in the navigation arguments. Once the base modal has
 * created the view, the fragment tints the blur background and binds the text and the button. It
 * then calls onContentSetupFinished so the base class can continue with the bound content, and
 * updateMaxHeightConstraints later caps the HTML body's height. The button either passes the
 * offer's deep link to the view model and then to navigation, or, when the offer has no icon
 * action button, closes the modal with an OK label.
 */
package com.solsaren.poweredby.ui.brand.restrictions

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.IconActionButtonView
import com.solsaren.poweredby.ui.common.extensions.setHTMLText
import com.solsaren.poweredby.ui.common.extensions.withViews
import com.solsaren.poweredby.ui.common.modals.ModalFragment

class OfferRestrictionsModalFragment(private val factory: ViewModelProvider.Factory) : ModalFragment() {

    /**
     * Built on first access through the injected factory and scoped to this fragment.
     */
    internal val viewModel: OfferRestrictionsViewModel by lazy {
        ViewModelProvider(this, factory).get(OfferRestrictionsViewModel::class.java)
    }

    private val args: OfferRestrictionsModalFragmentArgs by navArgs()

    override fun getContentLayout(): Int = R.layout.dosh_restrictions_modal

    override var constrainedHeight = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        bindViews()

        // Comes last so that every view is already bound when the base class runs.
        onContentSetupFinished(view)
    }

    override fun updateMaxHeightConstraints(view: View, maxAvailableHeight: Int) {
        super.updateMaxHeightConstraints(view, maxAvailableHeight)

        // Limit the restrictions text to at most half of the available height
        requireView().findViewById<TextView>(R.id.restrictionsHtml).layoutParams.also { restrictionsLP ->
            restrictionsLP.height = (maxAvailableHeight * 0.5f)
                .toInt()
                .coerceAtMost(requireView().findViewById<TextView>(R.id.restrictionsHtml)
                    .height)

            // Assigning the params back makes the view take on the new height.
            requireView().findViewById<TextView>(R.id.restrictionsHtml).layoutParams = restrictionsLP
        }
    }

    private fun setupViews(): Unit = withViews {
        requireView().findViewById<View>(R.id.blurView).also { blurView ->
            blurView.setBackgroundColor(ContextCompat.getColor(blurView.context, R.color.dosh_core_white_alpha_72))
        }
    }

    private fun bindViews() {
        val inlineOffer = args.inlineOffer

        // When moreInfo is missing, the title and body show empty text.
        requireView().findViewById<TextView>(R.id.titleView).text = inlineOffer.moreInfo?.title ?: ""
        requireView().findViewById<TextView>(R.id.subtitleView).text = inlineOffer.title
        requireView().findViewById<TextView>(R.id.restrictionsHtml).setHTMLText(inlineOffer.moreInfo?.html ?: "")

        // When iconActionButton is null, the button is bound instead to an OK label that closes
        // the modal.
        inlineOffer.iconActionButton?.let {
            requireView().findViewById<IconActionButtonView>(R.id.iconActionButtonView)
                .bind(inlineOffer.iconActionButton) {
                    // The view model is told about the action first, then navigation is requested;
                    // if Voyage.getInstance() returns null, no navigation happens.
                    viewModel.onDeepLinkActionTriggered(it.deepLinkAction)

                    Voyage.getInstance()?.setSailTo(Destination.DeepLink(it))
                }
        }
            ?: requireView().findViewById<IconActionButtonView>(R.id.iconActionButtonView).bind(
                getString(R.string.dosh_ok)
            ) {
                dismiss()
            }
    }
}
