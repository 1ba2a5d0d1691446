/*
 * Listener for offer category items, typed on OfferCategoriesWrapper through GenericListener.
 */
package com.solsaren.poweredby.ui.offers.nearby.categories

import dosh.core.ui.common.adapter.GenericListener

interface OfferCategoriesListener : GenericListener<OfferCategoriesWrapper>
