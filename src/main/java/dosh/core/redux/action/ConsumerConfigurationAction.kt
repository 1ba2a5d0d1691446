/*
 * Host configuration updates: a nullable program name, nullable rewards summary text, and UI
 * options with a required title and a powered-by flag.
 */
package dosh.core.redux.action

import dosh.core.redux.DoshAction

sealed class ConsumerConfigurationAction : DoshAction {
    data class UpdateRewardsProgramName(val programName: String?) : ConsumerConfigurationAction()
    data class UpdateRewardsSummaryInfo(val rewardsSummaryInfo: String?) : ConsumerConfigurationAction()
    data class UiOptionsUpdated(val title: String, val showPoweredByDoshMessage: Boolean) : ConsumerConfigurationAction()
}
