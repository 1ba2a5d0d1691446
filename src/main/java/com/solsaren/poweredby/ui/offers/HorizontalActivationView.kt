/*
 * Renders an offer's logo, title, description, expiration and boost toggle in a horizontal layout
 * that is inflated once in each constructor. The two feed-item overloads of bind map their fields
 * onto the full bind, which sets every view from scratch each time, so one instance can be rebound
 * to different offers. For an offer that is not yet activated, the toggle is bound as boostable
 * through a wrapping listener. When the boost animation finishes, that listener slides in the
 * days-remaining row, which bind had hidden. Lock state and text items then toggle the visibility
 * of the description, toggle, locked label and text list.
 */
package com.solsaren.poweredby.ui.offers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.boost.BoostExpiration
import com.solsaren.poweredby.ui.boost.BoostToggle
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import dosh.core.SectionContentItem.ContentFeedItemActivation
import dosh.core.SectionContentItem.ContentFeedItemActivationCard
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.Image
import dosh.core.model.OfferItemActivationDetails
import org.joda.time.DateTime

class HorizontalActivationView : ConstraintLayout, ActivationView {

  /**
   * All three constructors do the same setup. Clipping is turned off so child views may draw
   * outside their own bounds. The toggle's cash-back value is aligned to the right.
   */
  constructor(context: Context) : super(context) {
    View.inflate(context, R.layout.dosh_horizontal_offer_logo_activation_view, this)
    clipChildren = false
    clipToPadding = false
    findViewById<BoostToggle>(R.id.boostToggle).displayMode = BoostToggle.DisplayMode(cashBackAlignment = BoostToggle.CashBackAlignment.RIGHT)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    View.inflate(context, R.layout.dosh_horizontal_offer_logo_activation_view, this)
    clipChildren = false
    clipToPadding = false
    findViewById<BoostToggle>(R.id.boostToggle).displayMode = BoostToggle.DisplayMode(cashBackAlignment = BoostToggle.CashBackAlignment.RIGHT)
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    View.inflate(context, R.layout.dosh_horizontal_offer_logo_activation_view, this)
    clipChildren = false
    clipToPadding = false
    findViewById<BoostToggle>(R.id.boostToggle).displayMode = BoostToggle.DisplayMode(cashBackAlignment = BoostToggle.CashBackAlignment.RIGHT)
  }

  override fun bind(source: ContentFeedItemActivation, locked: Boolean, activationListener: BoostToggle.BoostListener) {
    bind(offerLogo = source.logo,
        offerTitle = source.title,
        offerDescription = source.description,
        offerItemActivationDetails = source.offerItemActivationDetails,
        cashBack = source.cashBack,
        expiration = source.expiration,
        locked = locked,
        textItems = source.textItems,
        activationListener = activationListener)
  }

  /**
   * Card items carry no text items, so null is passed and the text list is always hidden for them.
   */
  override fun bind(source: ContentFeedItemActivationCard, locked: Boolean, activationListener: BoostToggle.BoostListener) {
    bind(offerLogo = source.logo,
        offerTitle = source.title,
        offerDescription = source.description,
        offerItemActivationDetails = source.offerItemActivationDetails,
        cashBack = source.cashBack,
        expiration = source.expiration,
        locked = locked,
        textItems = null,
        activationListener = activationListener)
  }

  override fun bind(offerLogo: Image, offerTitle: String, offerDescription: String?, offerItemActivationDetails: OfferItemActivationDetails, cashBack: CashBackRepresentableDetails, expiration: DateTime?, locked: Boolean, textItems: List<String>?, activationListener: BoostToggle.BoostListener) {
    findViewById<DoshLogoImageView>(R.id.logo).loadLogo(offerLogo.url, offerLogo.scalingMode)

    findViewById<TextView>(R.id.title).text = offerTitle
    findViewById<TextView>(R.id.description).text = offerDescription

    findViewById<BoostExpiration>(R.id.daysRemaining).updateExpiration(expiration)

    // For an activated offer, the toggle shows the cash-back value directly. The days-remaining
    // row is shown only when there is an expiration and the toggle is not animating. With an
    // expiration and a running animation, its visibility is left as it was.
    if (offerItemActivationDetails.activated) {
      findViewById<BoostToggle>(R.id.boostToggle).bindAsCashBack(value = cashBack.display, expiration = expiration, newActivationId = offerItemActivationDetails.activationId, label = cashBack.label)
      if (expiration != null && !findViewById<BoostToggle>(R.id.boostToggle).animating) findViewById<LinearLayout>(R.id.daysRemainingContainer).visibility = View.VISIBLE
      else if (expiration == null) findViewById<LinearLayout>(R.id.daysRemainingContainer).visibility = View.INVISIBLE
    } else {
      // The row is made INVISIBLE rather than gone, so it keeps its space until the boost
      // animation reveals it.
      findViewById<LinearLayout>(R.id.daysRemainingContainer).visibility = View.INVISIBLE
      // The wrapper forwards only onBoostStarted to the caller. onBoostAnimationFinished is
      // handled here and is not forwarded. The toggle is given a null expiration, but the
      // expiration captured in this closure still decides whether the row animates in.
      findViewById<BoostToggle>(R.id.boostToggle).bindAsBoostable(low = offerItemActivationDetails.before?.display, top = cashBack.display, expiration = null, newActivationId = offerItemActivationDetails.activationId, listener = object : BoostToggle.BoostListener {
        override fun onBoostStarted() = activationListener.onBoostStarted()
        override fun onBoostAnimationFinished() {
          if (expiration != null) activateDaysRemainingAppearingAnimation()
        }
      }, label = cashBack.label)
    }

    // A locked offer replaces the description and toggle with the locked view. The unlocked branch
    // shows the description and the toggle.
    if (locked) {
      findViewById<TextView>(R.id.lockedView).visible()
      findViewById<TextView>(R.id.description).gone()
      findViewById<BoostToggle>(R.id.boostToggle).gone()
    } else {
      findViewById<TextView>(R.id.lockedView).gone()
      findViewById<TextView>(R.id.description).visible()
      findViewById<BoostToggle>(R.id.boostToggle).visible()
    }

    // A null list and an empty list are both treated as "no text items" and hide the view.
    if (textItems == null || textItems.isEmpty()) {
      findViewById<TextView>(R.id.textItemsTextView).gone()
    } else {
      findViewById<TextView>(R.id.textItemsTextView).visible()
      val builder = StringBuilder()
      // Items are joined with a newline placed before every item except the first, so ["A", "B",
      // "C"] becomes "A\nB\nC".
      textItems.forEachIndexed { index, itemText ->
        if (index != 0) {
          builder.append('\n')
        }

        builder.append(itemText)
      }
      findViewById<TextView>(R.id.textItemsTextView).text = builder
      // Only the bottom padding changes, to 10dp. The left, top and right padding keep their
      // current values.
      findViewById<TextView>(R.id.textItemsTextView).setPadding(findViewById<TextView>(R.id.textItemsTextView).paddingLeft,
          findViewById<TextView>(R.id.textItemsTextView).paddingTop,
          findViewById<TextView>(R.id.textItemsTextView).paddingRight,
          getDp(10))
    }
  }

  /**
   * The row fades from alpha 0 to 1 over 400ms and slides from 20dp right of its place to its
   * final position over 550ms. The true flag makes both animations share one interpolator.
   */
  private fun activateDaysRemainingAppearingAnimation() {
    val fadeIn = AlphaAnimation(0f, 1f)
    fadeIn.duration = 400
    val translateIn = TranslateAnimation(getDp(20).toFloat(), 0f, 0f, 0f)
    translateIn.duration = 550
    val animationSet = AnimationSet(true)
    animationSet.addAnimation(fadeIn)
    animationSet.addAnimation(translateIn)
    animationSet.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {}
      override fun onAnimationEnd(animation: Animation?) {}
      // The row starts out INVISIBLE, so it is made visible when the animation starts. Otherwise
      // the animation would run on a view that cannot be seen.
      override fun onAnimationStart(animation: Animation?) {
        findViewById<LinearLayout>(R.id.daysRemainingContainer).visibility = View.VISIBLE
      }
    })
    findViewById<LinearLayout>(R.id.daysRemainingContainer).startAnimation(animationSet)

  }

  /**
   * Overrides the null default and returns the divider inflated from the layout.
   */
  override fun bottomDivider(): View {
    return findViewById(R.id.bottomDivider)
  }
}
