/*
 * Models the bonuses a feed item can carry as a sealed parcelable hierarchy: three award kinds
 * hold only the shared BonusMetadata, and the reward kind also holds a fixed cash back. The
 * metadata gives the text, a LOCKED, UNLOCKED or COMPLETED state and an optional alert with its
 * own action button.
 */
package dosh.core.model.feed

import android.os.Parcelable
import dosh.core.model.ActionButton
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.FormattedText
import kotlinx.android.parcel.Parcelize

sealed class Bonus : Parcelable {
    abstract val metadata: BonusMetadata

    @Parcelize
    data class ContentFeedItemBonusAwardStart(override val metadata: BonusMetadata) : Bonus()

    @Parcelize
    data class ContentFeedItemBonusAwardShare(override val metadata: BonusMetadata) : Bonus()

    @Parcelize
    data class ContentFeedItemBonusAwardTransact(override val metadata: BonusMetadata) : Bonus()

    @Parcelize
    data class ContentFeedItemBonusAwardReward(
        override val metadata: BonusMetadata,
        val cashBack: CashBackRepresentableDetails.CashBackFixedDetails
    ) : Bonus()
}

@Parcelize
data class BonusMetadata(
    val state: ContentFeedItemBonusState,
    val title: String,
    val subtitle: String?,
    val alert: Alert?
) : Parcelable {

    @Parcelize
    data class Alert(val title: String?, val body: FormattedText?, val actionButton: ActionButton?) : Parcelable
}

enum class ContentFeedItemBonusState { LOCKED, UNLOCKED, COMPLETED }
