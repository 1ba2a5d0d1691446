/*
 * Defines a common contract for offer activation views. Two convenience overloads take feed items,
 * and a full overload takes the individual offer fields, lock state and a boost listener. An
 * implementer may expose a bottom divider view.
 */
package com.solsaren.poweredby.ui.offers

import android.view.View
import com.solsaren.poweredby.ui.boost.BoostToggle
import dosh.core.SectionContentItem.ContentFeedItemActivation
import dosh.core.SectionContentItem.ContentFeedItemActivationCard
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.Image
import dosh.core.model.OfferItemActivationDetails
import org.joda.time.DateTime

interface ActivationView {

  fun bind(source: ContentFeedItemActivation, locked: Boolean, activationListener: BoostToggle.BoostListener)

  fun bind(source: ContentFeedItemActivationCard, locked: Boolean, activationListener: BoostToggle.BoostListener)

  fun bind(offerLogo: Image, offerTitle: String, offerDescription: String?, offerItemActivationDetails: OfferItemActivationDetails, cashBack: CashBackRepresentableDetails, expiration: DateTime?, locked: Boolean, textItems: List<String>?, activationListener: BoostToggle.BoostListener)

  /**
   * By default there is no divider. Implementations override this to return their own divider
   * view.
   */
  fun bottomDivider(): View? = null

}
