package dosh.core.arch.redux.translator

import dosh.core.redux.action.FeedAction
import org.rekotlin.Action

/**
 * A revealed offer leaves its feed when its time to redeem runs out; one without a time limit (0) stays.
 */
class PoweredByDelayTranslator : DelayTranslator {
    override fun getDelayedActions(action: Action): List<Pair<Long, Action>> = when (action) {
        is FeedAction.ActivateOfferRevealed -> if (action.timeLeftToRedeem == 0L) emptyList()
            else listOf(action.timeLeftToRedeem to FeedAction.RemoveOfferAction(null, action.offerId, action.feedNavigation))
        else -> emptyList()
    }
}
