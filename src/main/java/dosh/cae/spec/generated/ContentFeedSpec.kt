/*
 * Content-feed spec events; the event shown carries no attributes.
 */
package dosh.cae.spec.generated

object ContentFeedSpec {
    class ContentFeedItemViewed : SpecEvent("ContentFeedItemViewed")
}
