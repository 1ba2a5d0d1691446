/*
 * Fills a hero offer card in the feed with its cash-back amounts, title and icon, description,
 * tertiary title, action button, expiration pill, rule rows and powered-by message. bind calls the
 * private binders in a fixed order. Activation is bound first because its result, whether the
 * boost toggle is shown, decides whether the cash-back totals appear at all. Every binder sets
 * both the shown and the hidden state, so a reused holder never keeps views from an earlier item.
 * Impressions are reported from the last bound wrapper.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.graphics.Paint
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.boost.BoostToggle
import com.solsaren.poweredby.ui.common.IconActionButtonView
import com.solsaren.poweredby.ui.common.extensions.applySpans
import com.solsaren.poweredby.ui.common.extensions.setImageBase64
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.textviews.FormattedDateTimePillView
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem.ContentFeedItemHeroOffer
import dosh.core.model.Base64Image
import dosh.core.model.CashBackRepresentableDetails

/**
 * The constructor is private, so holders are built through create, which inflates the hero offer
 * layout.
 */
class HeroOfferViewHolder private constructor(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.HeroOffer, FeedListener>(itemView) {
    private val cashBackTotalView: TextView = itemView.findViewById(R.id.cashBackTotal)
    private val cashBackBaseTotalView: TextView = itemView.findViewById(R.id.cashBackBaseTotal)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val titleIconView: ImageView = itemView.findViewById(R.id.titleIcon)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val tertiaryTitleView: TextView = itemView.findViewById(R.id.tertiaryTitle)
    private val boostToggle: BoostToggle = itemView.findViewById(R.id.boostToggle)
    private val iconActionButton: IconActionButtonView = itemView.findViewById(R.id.iconActionButton)
    private val formattedDateTimePillView: FormattedDateTimePillView = itemView.findViewById(R.id.formattedDateTimePillView)
    private val poweredByDoshMessage: TextView = itemView.findViewById(R.id.poweredByDoshMessage)
    private val rulesContainer: LinearLayout = itemView.findViewById(R.id.rulesContainer)
    /**
     * Reused by bindRules to inflate one row per rule on every bind.
     */
    private val layoutInflater = LayoutInflater.from(itemView.context)

    init {
        // The powered-by message does not depend on the item, so it is set once per holder rather
        // than on every bind. The strike-through set here is adjusted per item in bindCashback.
        cashBackBaseTotalView.paintFlags = cashBackBaseTotalView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        with(itemView.context) {
            val color = ResourcesCompat.getColor(resources, R.color.dosh_purple, theme)
            // The spread operator passes the one-element array as the vararg, giving a single
            // builder that makes a purple foreground span.
            val message = applySpans(
                R.string.dosh_offers_powered_by,
                R.string.dosh_highlight,
                spanBuilders = *arrayOf({ ForegroundColorSpan(color) }))
            poweredByDoshMessage.text = message
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.HeroOffer, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        wrapperItem.item.also { heroOffer ->
            val activationToggleVisible = bindActivationDetails(heroOffer, wrapperItem.activated, listener)
            bindCashback(activationToggleVisible, heroOffer.offer?.cashBack)
            bindTitleAndTitleIcon(heroOffer.title, heroOffer.titleIconBase64)
            bindDescriptionAndTertiaryTitle(heroOffer.description, heroOffer.tertiaryTitle)
            iconActionButton.bind(heroOffer.actionButton) { listener.onDeepLinkAction(it) }
            bindPill(heroOffer)
            bindRules(heroOffer, wrapperItem.activated)
            bindPoweredByDoshMessage(wrapperItem.displayPoweredByMessage)
        }
    }

    /**
     * Returns true and shows the toggle only when the offer and its activationDetails are both
     * non-null; otherwise it hides the toggle and returns false. An activated item is bound as
     * cash back; otherwise it is bound as boostable, and starting the boost forwards the captured
     * activationDetails to listener.onBoost.
     */
    private fun bindActivationDetails(heroOffer: ContentFeedItemHeroOffer, activated: Boolean, listener: FeedListener): Boolean {
        return heroOffer.offer?.activationDetails?.let { activationDetails ->
            boostToggle.visible()
            // offer is non-null here because activationDetails was read from it.
            if (activated) boostToggle.bindAsCashBack(heroOffer.offer!!)
            else boostToggle.bindAsBoostable(heroOffer.offer!!, object : BoostToggle.BoostListener {
                override fun onBoostStarted() {
                    listener.onBoost(activationDetails)
                }
            })
            true
        } ?: run {
            boostToggle.gone()
            false
        }
    }

    private fun bindCashback(
        activationToggleVisible: Boolean,
        cashBack: CashBackRepresentableDetails?
    ) {
        val cashBackFixedDetails = cashBack?.cashBackFixedDetails
        val cashBackRangeDetails = cashBack?.cashBackRangeDetails
        // Totals appear only when the toggle is hidden and cash back exists. Fixed details win
        // over range details; with neither, both totals are hidden.
        if (!activationToggleVisible && cashBack != null) {
            if (cashBackFixedDetails != null) {
                // For example, the pair ("5%", "10%") shows "5%" struck through in the base view
                // and "10%" in the total view; ("null", "10%") hides the base view and shows only
                // "10%".
                cashBackFixedDetails.cashBackDisplayBeforeAndActive.also { cashBackBeforeAndActive ->
                    cashBackBeforeAndActive.first?.also {
                        cashBackBaseTotalView.visible()
                        // The strike-through is set again because the range branch may have
                        // cleared it on this reused view.
                        cashBackBaseTotalView.paintFlags = cashBackBaseTotalView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        cashBackBaseTotalView.text = it
                    } ?: run {
                        cashBackBaseTotalView.gone()
                    }
                    cashBackTotalView.apply { visible() }.text = cashBackBeforeAndActive.second
                }
            } else if (cashBackRangeDetails != null) {
                // For a range, the minimum goes in the base view, with the strike-through flag
                // cleared, and the maximum goes in the total view.
                cashBackTotalView.visible()
                cashBackBaseTotalView.visible()
                // Clears only the strike-through bit and keeps the other paint flags.
                cashBackBaseTotalView.paintFlags = cashBackBaseTotalView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                cashBackBaseTotalView.text = cashBackRangeDetails.min.getDetailsDisplay()
                cashBackTotalView.text = cashBackRangeDetails.max.getDetailsDisplay(false)
            } else {
                cashBackTotalView.gone()
                cashBackBaseTotalView.gone()
            }
        } else {
            cashBackTotalView.gone()
            cashBackBaseTotalView.gone()
        }
    }

    /**
     * A null title hides the icon as well, even when an icon is given; the icon shows only next to
     * a title.
     */
    private fun bindTitleAndTitleIcon(titleText: String?, titleIconBase64: Base64Image?) {
        if (titleText == null) {
            titleView.gone()
            titleIconView.gone()
        } else {
            if (titleIconBase64 == null) {
                titleView.apply { visible() }.text = titleText
                titleIconView.gone()
            } else {
                titleView.apply { visible() }.text = titleText
                titleIconView.visible()
                titleIconView.setImageBase64(titleIconBase64)
            }
        }
    }

    /**
     * Each view is shown only for non-null text; an empty string still leaves the view visible.
     */
    private fun bindDescriptionAndTertiaryTitle(description: String?, tertiaryTitle: String?) {
        with(descriptionView) {
            description?.also {
                visible()
                text = it
            } ?: gone()
        }
        with(tertiaryTitleView) {
            tertiaryTitle?.also {
                visible()
                text = it
            } ?: gone()
        }
    }

    private fun bindPoweredByDoshMessage(displayPoweredByMessage: Boolean) {
        if (displayPoweredByMessage) poweredByDoshMessage.visible() else poweredByDoshMessage.gone()
    }

    private fun bindPill(contentFeedItemHeroOffer: ContentFeedItemHeroOffer) {
        // When offer is null, both the expiration and the cash back passed to the pill are null.
        formattedDateTimePillView.bindExpirationAndModifier(contentFeedItemHeroOffer.offer?.expiration, FormattedDateTimePillView.ExpirationFormat.BRAND_DETAILS, contentFeedItemHeroOffer.offer?.cashBack, FormattedDateTimePillView.ModifierFormat.SHORT)
    }

    private fun bindRules(contentFeedItemHeroOffer: ContentFeedItemHeroOffer, activated: Boolean) {
        // The transition starts before the rows change, so removing the old rows and adding the
        // new ones is faded. ORDERING_TOGETHER runs the fade-out and fade-in at the same time
        // instead of one after the other.
        TransitionManager.beginDelayedTransition(rulesContainer, TransitionSet().also {
            it.ordering = TransitionSet.ORDERING_TOGETHER
            it.addTransition(Fade(Fade.OUT))
            it.addTransition(Fade(Fade.IN))
        })

        // Activable rules are only shown once the offer has been activated
        val rulesToRender = contentFeedItemHeroOffer.rules?.filter { rule ->
            !(rule.activable && !activated)
        } ?: emptyList()

        // Rows from the previous bind are removed. When rules is null or all of them are filtered
        // out, the container ends up empty.
        rulesContainer.removeAllViews()

        rulesToRender.forEach { rule ->
            val ruleRowView = layoutInflater.inflate(R.layout.dosh_feed_section_item_offer_rule_row, rulesContainer, false)
            rulesContainer.addView(ruleRowView)
            ruleRowView.findViewById<ImageView>(R.id.icon).setImageBase64(rule.icon)
            ruleRowView.findViewById<TextView>(R.id.title).text = rule.title
            ruleRowView.findViewById<TextView>(R.id.description).text = rule.description
        }
    }

    /**
     * Returns null when no wrapper or item is available; otherwise one impression with the item
     * id, the content feed view event name, a null third argument and the item's analytics.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        return lastWrapperItem?.item?.let { item ->
            listOf(ImpressionMetadata(item.id, CONTENT_FEED_ITEM_VIEW_EVENT_NAME, null, item.analytics))
        }
    }

    companion object {
        /**
         * Inflates with the parent for layout params but does not attach, because the RecyclerView
         * attaches the holder's view itself.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): HeroOfferViewHolder {
            return HeroOfferViewHolder(layoutInflater.inflate(R.layout.dosh_feed_section_item_hero_offer, parent, false))
        }
    }
}
