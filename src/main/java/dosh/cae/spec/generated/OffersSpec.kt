/*
 * Offer spec events: OfferViewed turns its five arguments into named attributes, and Source has a
 * single value.
 */
package dosh.cae.spec.generated

object OffersSpec {
    enum class Source { CATEGORY_MAP }

    class OfferViewed(brandName: String, cashbackAmount: Float, offerCategoryName: String, cashbackType: String, offerLocation: Source) :
        SpecEvent("OfferViewed", "brandName" to brandName, "cashbackAmount" to cashbackAmount,
            "offerCategoryName" to offerCategoryName, "cashbackType" to cashbackType, "offerLocation" to offerLocation)
}
