/*
 * Referral spec events; the event shown carries only its name.
 */
package dosh.cae.spec.generated

object ReferSpec {
    class ReferLinkOnWalletTapped : SpecEvent("ReferLinkOnWalletTapped")
}
