/*
 * Holds the data for a floating feed card. The sealed base carries the shared text, icon URL,
 * action title, height adjustment and completion flag, and each subclass adds deep link actions
 * with optional analytics. A boosting card adds bonus and boost copy and an optional action. A
 * blueprint card requires its action, and the watch-and-earn card extends it with a second action
 * and its analytics through BlueprintWatchAndEarn. These are plain classes, not data classes, so
 * they have no generated equals or copy.
 */
package dosh.core.model.feed

import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.UrlActionAnalytics

/**
 * The card floating over the bottom of the feed.
 */
sealed class FloatingActionCard(
    val title: String?,
    val subtitle: String?,
    val iconUrl: String?,
    val actionTitle: String?,
    val adjustedHeight: Int,
    val isUserActionCompleted: Boolean
) {
    class BoostingActionCard(
        title: String?,
        subtitle: String?,
        iconUrl: String?,
        actionTitle: String?,
        adjustedHeight: Int,
        isUserActionCompleted: Boolean,
        val bonusCopy: String,
        val boostCopy: String,
        val action: DeepLinkAction?,
        val actionAnalytics: UrlActionAnalytics?
    ) : FloatingActionCard(title, subtitle, iconUrl, actionTitle, adjustedHeight, isUserActionCompleted)

    /**
     * Open so that the watch-and-earn card can reuse its fields and action.
     */
    open class BlueprintActionCard(
        title: String?,
        subtitle: String?,
        iconUrl: String?,
        actionTitle: String?,
        adjustedHeight: Int,
        isUserActionCompleted: Boolean,
        val action: DeepLinkAction,
        val actionAnalytics: UrlActionAnalytics?
    ) : FloatingActionCard(title, subtitle, iconUrl, actionTitle, adjustedHeight, isUserActionCompleted)

    /** A blueprint card that also links to a video that earns a reward. */
    interface BlueprintWatchAndEarn {
        val watchDoshAction: DeepLinkAction
        val watchDoshActionAnalytics: UrlActionAnalytics?
    }

    class BlueprintWatchAndEarnActionCard(
        title: String?,
        subtitle: String?,
        iconUrl: String?,
        actionTitle: String?,
        adjustedHeight: Int,
        isUserActionCompleted: Boolean,
        action: DeepLinkAction,
        actionAnalytics: UrlActionAnalytics?,
        override val watchDoshAction: DeepLinkAction,
        override val watchDoshActionAnalytics: UrlActionAnalytics?
    ) : BlueprintActionCard(title, subtitle, iconUrl, actionTitle, adjustedHeight, isUserActionCompleted, action, actionAnalytics),
        BlueprintWatchAndEarn
}
