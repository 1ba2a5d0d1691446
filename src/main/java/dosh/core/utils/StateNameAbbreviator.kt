package dosh.core.utils

import android.location.Address

/**
 * The two-letter code of a US address's state (or DC, or a territory).
 */
object StateNameAbbreviator {
    private val CODES = ("Alabama:AL,Alaska:AK,Arizona:AZ,Arkansas:AR,California:CA,Colorado:CO,Connecticut:CT," +
        "Delaware:DE,District of Columbia:DC,Florida:FL,Georgia:GA,Hawaii:HI,Idaho:ID,Illinois:IL,Indiana:IN," +
        "Iowa:IA,Kansas:KS,Kentucky:KY,Louisiana:LA,Maine:ME,Maryland:MD,Massachusetts:MA,Michigan:MI," +
        "Minnesota:MN,Mississippi:MS,Missouri:MO,Montana:MT,Nebraska:NE,Nevada:NV,New Hampshire:NH," +
        "New Jersey:NJ,New Mexico:NM,New York:NY,North Carolina:NC,North Dakota:ND,Ohio:OH,Oklahoma:OK," +
        "Oregon:OR,Pennsylvania:PA,Rhode Island:RI,South Carolina:SC,South Dakota:SD,Tennessee:TN,Texas:TX," +
        "Utah:UT,Vermont:VT,Virginia:VA,Washington:WA,West Virginia:WV,Wisconsin:WI,Wyoming:WY," +
        "Puerto Rico:PR,Guam:GU,American Samoa:AS,U.S. Virgin Islands:VI,Northern Mariana Islands:MP")
        .split(',').associate { it.substringBefore(':').lowercase() to it.substringAfter(':') }

    /** Null when the address has no state or names one that is not known; a code is kept as is. */
    fun getStateAbbreviation(a: Address): String? {
        val state = a.adminArea?.trim() ?: return null
        return CODES[state.lowercase()] ?: state.uppercase().takeIf { it in CODES.values }
    }
}
