/*
 * Shows one offer as a card with a logo, title and description, plus either a locked label or a
 * boost toggle, and works out a grid layout for such cards. Every constructor inflates the layout
 * into the view itself. The two feed-item bind overloads unpack their item and forward to the full
 * bind, which picks the locked, activated or boostable presentation. The companion measures a
 * throwaway card to find how many fixed-width columns fit in a row and how wide the gaps between
 * them are.
 */
package com.solsaren.poweredby.ui.offers

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.boost.BoostToggle
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible

import dosh.core.SectionContentItem.ContentFeedItemActivation
import dosh.core.SectionContentItem.ContentFeedItemActivationCard
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.Image
import dosh.core.model.OfferItemActivationDetails

import org.joda.time.DateTime
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import android.widget.TextView

/**
 * Each of these calls findViewById on the receiver at every access without caching, so these ids
 * must exist in the inflated layout.
 */
private val View.logo: DoshLogoImageView get() = findViewById<DoshLogoImageView>(R.id.logo)
private val View.title: TextView get() = findViewById<TextView>(R.id.title)
private val View.description: TextView get() = findViewById<TextView>(R.id.description)
private val View.boostToggle: BoostToggle get() = findViewById<BoostToggle>(R.id.boostToggle)
private val View.lockedView: TextView get() = findViewById<TextView>(R.id.lockedView)

class ActivationCardView : ConstraintLayout, ActivationView {
    // region constructors
    constructor(context: Context) : super(context) {
        // Each constructor inflates the same layout with this view as the parent. Clipping is
        // turned off so that children can draw outside this view's bounds and padding.
        View.inflate(context, R.layout.dosh_vertical_offer_logo_activation_view, this)

        clipChildren = false
        clipToPadding = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.dosh_vertical_offer_logo_activation_view, this)

        clipChildren = false
        clipToPadding = false
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.dosh_vertical_offer_logo_activation_view, this)

        clipChildren = false
        clipToPadding = false
    }

    // endregion
    // region helper
    override fun bind(
        source: ContentFeedItemActivation,
        locked: Boolean,
        activationListener: BoostToggle.BoostListener
    ) {
        bind(
            source.logo,
            source.title,
            source.description,
            source.offerItemActivationDetails,
            source.cashBack,
            source.expiration,
            locked,
            source.textItems,
            activationListener
        )
    }

    override fun bind(
        source: ContentFeedItemActivationCard,
        locked: Boolean,
        activationListener: BoostToggle.BoostListener
    ) {
        // An activation card carries no text items, so null is passed in their place.
        bind(
            source.logo,
            source.title,
            source.description,
            source.offerItemActivationDetails,
            source.cashBack,
            source.expiration,
            locked,
            null,
            activationListener
        )
    }

    override fun bind(
        offerLogo: Image,
        offerTitle: String,
        offerDescription: String?,
        offerItemActivationDetails: OfferItemActivationDetails,
        cashBack: CashBackRepresentableDetails,
        expiration: DateTime?,
        locked: Boolean,
        textItems: List<String>?,
        activationListener: BoostToggle.BoostListener
    ) {
        logo.loadLogo(offerLogo.url, offerLogo.scalingMode)
        title.text = offerTitle
        description.text = offerDescription

        // Locked takes precedence over the activation state: the toggle is hidden and the locked
        // label is shown, whatever offerItemActivationDetails holds.
        if (locked) {
            boostToggle.gone()
            lockedView.visible()
        } else {
            // An activated offer shows its cash-back amount, label and expiration, with no
            // listener. An unactivated offer also gets the earlier amount, which may be null, and
            // the listener.
            if (offerItemActivationDetails.activated) {
                boostToggle.visible()
                boostToggle.bindAsCashBack(
                    cashBack.display,
                    expiration,
                    offerItemActivationDetails.activationId,
                    cashBack.label
                )

                lockedView.gone()
            } else {
                boostToggle.visible()
                boostToggle.bindAsBoostable(
                    offerItemActivationDetails.before?.display,
                    cashBack.display,
                    expiration,
                    offerItemActivationDetails.activationId,
                    activationListener,
                    cashBack.label
                )

                lockedView.gone()
            }
        }
    }

    override fun bottomDivider(): View? {
        return super.bottomDivider()
    }

    companion object {
        /**
         * Both sizes are computed by getDp on first access and then kept.
         */
        private val MIN_COLUMN_SPACING by lazy { 16.getDp() }
        val COLUMN_WIDTH by lazy { 100.getDp() }

        fun calculateColumnsDefinition(
            context: Context,
            maxRowWidth: Int
        ): Pair<Int, Int> {
            // The throwaway card is measured at exactly COLUMN_WIDTH with unconstrained height,
            // and its measured width feeds the column count.
            val itemView = ActivationCardView(context)
            val widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(COLUMN_WIDTH, MeasureSpec.EXACTLY)
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            itemView.measure(widthMeasureSpec, heightMeasureSpec)

            // Total Width = numOfColumns * itemWidth + (numOfColumns -1) * colSpace
            val columns =
                Math.floor((maxRowWidth + MIN_COLUMN_SPACING).toDouble() / (itemView.measuredWidth + MIN_COLUMN_SPACING))
            // Example: with a width of 100 and spacing of 16, a maxRowWidth of 360 gives floor(376
            // / 116) = 3 columns and (360 - 300) / 2 = 30 between them. When only one column fits
            // in a wider row, the divisor is zero, so toInt yields Int.MAX_VALUE.
            val columnSpace = ((maxRowWidth - columns * COLUMN_WIDTH) / (columns - 1))
            // The first value is the column count and the second is the gap between columns, both
            // in the units of maxRowWidth.
            return Pair(columns.toInt(), columnSpace.toInt())
        }
    }

    // endregion
}
