/*
 * A location-search result with a point-of-interest type; its location may be null.
 */
package dosh.core.model

import android.os.Parcelable
import androidx.annotation.StringRes
import dosh.core.Location
import dosh.core.R
import kotlinx.android.parcel.Parcelize

/**
 * A place found by a location search.
 */
@Parcelize
data class SearchLocation(val name: String, val description: String?, val poiType: PoiType, val location: Location?) : Parcelable {

    /**
     * Each type carries the string resource for its label, read through textResId.
     */
    enum class PoiType(@StringRes val textResId: Int) {
        CITY(R.string.dosh_poi_city),
        POSTAL_CODE(R.string.dosh_poi_postal_code),
        ADDRESS(R.string.dosh_poi_address),
        BUSINESS(R.string.dosh_poi_business)
    }
}
