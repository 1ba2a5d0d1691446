/*
 * Parcelable bundle of the text, optional URL and locations for a shared offer image preview.
 */
package com.solsaren.poweredby.ui.offers.selection

import android.os.Parcelable
import dosh.core.model.OfferLocation
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ShareOfferImagePreviewData(val display: String, val offerTitle: String, val url: String?, val locations: List<OfferLocation>, val shareText: String): Parcelable
