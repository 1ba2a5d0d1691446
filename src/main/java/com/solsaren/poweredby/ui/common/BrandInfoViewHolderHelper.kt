/*
 * Inflates the brand-info row layout, looks up its child views once, and fills them from one of
 * four sources: a feed BrandInfo wrapper, a Venue (two overloads) or an OffersMapMarkerData. Each
 * public bind runs the same private helpers for logo, instant-offer badge, title, cash-back
 * subtitle, details line and locked badge. Only the subtitle step differs by locked state: locked
 * text is plain, one line and purple, while unlocked text is styled with spans. Colors and the
 * bold typeface are resolved lazily from itemView's context the first time a subtitle or offer
 * count needs them.
 */
package com.solsaren.poweredby.ui.common

import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getSp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.utils.CustomTextSizeSpan
import com.solsaren.poweredby.ui.utils.CustomTypeFaceSpan
import dosh.core.model.Image
import dosh.core.model.OffersMapMarkerData
import dosh.core.model.feed.Venue

/**
 * Holds one inflated row; callers take itemView and call whichever bind matches their data,
 * possibly many times on the same instance.
 */
internal class BrandInfoViewHolderHelper(
    layoutInflater: LayoutInflater, parent:
    ViewGroup
) {

    /**
     * attachToRoot is false, so parent only supplies layout params and the caller is responsible
     * for adding itemView to a hierarchy.
     */
    val itemView: View =
        layoutInflater.inflate(R.layout.dosh_feed_section_brand_info, parent, false)

    private val logoView: DoshLogoImageView = this.itemView.findViewById(R.id.logo)
    private val instantOfferView: TextView = this.itemView.findViewById(R.id.instantOffer)
    private val titleView: TextView = this.itemView.findViewById(R.id.title)
    private val cashBackLabelView: TextView = this.itemView.findViewById(R.id.cashBackLabel)
    private val locationDetailsView: TextView = this.itemView.findViewById(R.id.locationDetails)
    private val lockedView: TextView = this.itemView.findViewById(R.id.lockedView)
    /**
     * Falls back to Typeface.DEFAULT_BOLD when the font resource lookup throws
     * Resources.NotFoundException.
     */
    private val markOTBoldTypeFace: Typeface by lazy {
        try {
            ResourcesCompat.getFont(itemView.context, R.font.dosh_font_bold)!!
        } catch (e: Resources.NotFoundException) {
            Typeface.DEFAULT_BOLD
        }
    }
    /**
     * Lazy so the color is read once per helper rather than on every bind.
     */
    private val primaryColor by lazy {
        ContextCompat.getColor(this.itemView.context, R.color.dosh_core_primary)
    }
    private val boulderColor by lazy {
        ContextCompat.getColor(this.itemView.context, R.color.dosh_boulder)
    }

    /**
     * The subtitle source is chosen in order: range details first, then fixed details, then an
     * empty limit with the default label.
     */
    fun bind(wrapper: FeedItemWrapper.BrandInfo) {
        val item = wrapper.item
        bindLogo(item.logo)
        bindInstantOffer(item.hasInstantOffer && wrapper.instantOffersIconFeatureAllowed)
        bindTitle(item.title)

        // A range shows its max value, with the up-to prefix in both locked and unlocked form.
        if (item.cashBack.cashBackRangeDetails != null) {
            if (wrapper.locked) {
                bindSubtitleAsLocked(
                    item.cashBack.cashBackRangeDetails!!.max.getDetailsDisplay(),
                    true, item.cashBack.cashBackRangeDetails!!.label
                )
            } else {
                bindSubtitleAsUnlocked(
                    item.cashBack.cashBackRangeDetails!!.max.getDetailsDisplay(),
                    true, item.cashBack.cashBackRangeDetails!!.label
                )
            }
        } else if (item.cashBack.cashBackFixedDetails != null) {
            if (wrapper.locked) {
                bindSubtitleAsLocked(
                    item.cashBack.cashBackFixedDetails!!.getDetailsDisplay(),
                    true, item.cashBack.cashBackFixedDetails!!.label
                )
            } else {
                // Fixed cash back in unlocked form gets no up-to prefix.
                bindSubtitleAsUnlocked(
                    item.cashBack.cashBackFixedDetails!!.getDetailsDisplay(),
                    false, item.cashBack.cashBackFixedDetails!!.label

                )
            }
        } else {
            bindSubtitleAsUnlocked("", false, null)
        }

        // getQuantityString selects the plural form for numberOfOffers and also formats that count
        // into the text.
        val additionalInfo = if (BrandInfoViewHolderHelperUtil.shouldShowNumberOfOffers(item.numberOfOffers)) {
            SpannableStringBuilder().apply {
                append(
                    itemView.context.resources.getQuantityString(
                        R.plurals.dosh_no_offers,
                        item.numberOfOffers,
                        item.numberOfOffers
                    )
                )
                // The span covers only the count text; with INCLUSIVE_EXCLUSIVE, text appended at
                // the end later (delimiter, additional info) does not take the primary color.
                setSpan(
                    ForegroundColorSpan(primaryColor),
                    0,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                if (BrandInfoViewHolderHelperUtil.shouldDelimiterAfterNumberOfOffers(
                        item.numberOfOffers,
                        item.additionalInfo
                    )
                ) {
                    append(itemView.context.getString(R.string.dosh_offer_number_delimiter))
                }
            }
        } else {
            null
        }
        // Passing the builder makes bindAdditionalDetails append additionalInfo after the count
        // and delimiter, so both end up on the same line.
        bindAdditionalDetails(item.additionalInfo, additionalInfo)
        bindLocked(wrapper.locked)
    }

    /**
     * This overload always binds in unlocked form and passes the instant-offer flag straight
     * through without checking the venue.
     */
    fun bind(venue: Venue, instantOffersIconFeatureAllowed: Boolean) {
        bindInstantOffer(instantOffersIconFeatureAllowed)
        bindLogo(venue.brand.logo)
        bindTitle(venue.brand.name)
        val cashBack = venue.offer.cashBack
        // A missing cashBack gives an empty limit, and the label then falls back to the default
        // cash-back string.
        bindSubtitleAsUnlocked(cashBack?.display ?: "", false, venue.offer.cashBack?.label)
        bindAdditionalDetails(venue.distance?.formatted)
        bindLocked(false)
    }

    fun bind(
        offer: OffersMapMarkerData,
        instantOffersIconFeatureAllowed: Boolean,
        locked: Boolean
    ) {
        bindInstantOffer(instantOffersIconFeatureAllowed)
        bindLogo(offer.icon)
        bindTitle(offer.name)
        // When there is no cash-back display, neither subtitle method runs and the label view
        // keeps whatever text it already had.
        offer.brandOfferNearbyDetails.cashBack?.display?.let {
            if (locked) {
                bindSubtitleAsLocked(
                    it,
                    true,
                    offer.brandOfferNearbyDetails.cashBack?.label
                )
            } else {
                bindSubtitleAsUnlocked(
                    it,
                    false,
                    offer.brandOfferNearbyDetails.cashBack?.label
                )
            }
        }
        bindAdditionalDetails(offer.distance)
        bindLocked(locked)
    }

    /**
     * Same as the other Venue overload, except locked picks the locked subtitle (always with the
     * up-to prefix) and the locked badge.
     */
    fun bind(venue: Venue, locked: Boolean, instantOffersIconFeatureAllowed: Boolean) {
        bindInstantOffer(instantOffersIconFeatureAllowed)
        bindLogo(venue.brand.logo)
        bindTitle(venue.brand.name)
        if (locked) {
            bindSubtitleAsLocked(
                venue.offer.cashBack?.display ?: "",
                true,
                venue.offer.cashBack?.label
            )
        } else {
            bindSubtitleAsUnlocked(
                venue.offer.cashBack?.display ?: "", false, venue.offer.cashBack?.label

            )
        }
        bindAdditionalDetails(venue.distance?.formatted)
        bindLocked(locked)
    }

    private fun bindLogo(source: Image?) {
        when (source) {
            // A null image clears the bitmap directly on the logo's inner view instead of going
            // through loadLogo.
            null -> logoView.logo.setImageBitmap(null)
            else -> logoView.loadLogo(source.url, source.scalingMode)
        }
    }

    private fun bindInstantOffer(hasInstantOffer: Boolean) {
        if (hasInstantOffer) {
            instantOfferView.visible()
        } else {
            instantOfferView.gone()
        }
    }

    private fun bindTitle(title: String?) {
        titleView.text = title
    }

    /**
     * Builds up to three lines: an optional up-to prefix in boulder color, the limit in bold
     * primary color at 16sp, then the label. For example, with a 5-character prefix and a
     * 3-character limit, the prefix span covers 0 to 5, the newline brings selectionEnd to 6, and
     * the three limit spans cover 6 to 9.
     */
    private fun bindSubtitleAsUnlocked(
        cashbackLimit: CharSequence,
        canExceed: Boolean,
        cashbackLabel: String?
    ) {
        cashBackLabelView.text = SpannableStringBuilder().apply {
            var selectionStart = 0
            var selectionEnd = 0

            // Up To
            if (canExceed) {
                val upTo = itemView.context.getText(R.string.dosh_up_to_prefix)
                append(upTo)
                selectionEnd += upTo.length
                setSpan(
                    ForegroundColorSpan(boulderColor),
                    selectionStart,
                    selectionEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                append('\n')
                selectionEnd += 1
            }

            // Cash Back Limit
            selectionStart = length
            append(cashbackLimit)
            selectionEnd += cashbackLimit.length
            setSpan(
                CustomTypeFaceSpan(markOTBoldTypeFace), selectionStart, selectionEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(primaryColor), selectionStart, selectionEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                CustomTextSizeSpan(getSp(16)),
                selectionStart,
                selectionEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // Cash Back Text
            append('\n')
            // The label gets no span, so it shows in the view's base text color set just below.
            append(cashbackLabel ?: itemView.context.getText(R.string.dosh_cash_back).toString())
        }
        // Resetting the base color matters because a locked bind on the same view sets it to
        // purple.
        cashBackLabelView.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.dosh_core_black
            )
        )
    }

    /**
     * The locked form is one unstyled line: the prefix runs straight into the limit with no
     * separator, then a space and the label, all in dark purple.
     */
    private fun bindSubtitleAsLocked(cashbackLimit: CharSequence, isRange: Boolean, label: String?) {
        cashBackLabelView.text = SpannableStringBuilder().apply {
            if (isRange) {
                val upTo = itemView.context.getText(R.string.dosh_up_to_prefix)
                append(upTo)
            }
            append(cashbackLimit)
            append(' ')
            append(label ?: itemView.context.getText(R.string.dosh_cash_back))
        }
        cashBackLabelView.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.dosh_dark_purple
            )
        )
    }

    /**
     * The locked badge is shown or removed on every bind, so the last call always decides its
     * state.
     */
    private fun bindLocked(locked: Boolean) {
        if (locked) {
            lockedView.visible()
        } else {
            lockedView.gone()
        }
    }

    /**
     * With a builder, the view is shown even when additionalInfo is null; without one, a null
     * additionalInfo hides the view.
     */
    @Suppress("SameParameterValue")
    private fun bindAdditionalDetails(
        additionalInfo: CharSequence?,
        builder: SpannableStringBuilder? = null
    ) {
        if (builder != null) {
            if (additionalInfo != null) {
                builder.append(additionalInfo)
            }
            locationDetailsView.visible()
            locationDetailsView.text = builder
        } else if (additionalInfo != null) {
            locationDetailsView.visible()
            locationDetailsView.text = additionalInfo
        } else {
            locationDetailsView.gone()
        }
    }
}
