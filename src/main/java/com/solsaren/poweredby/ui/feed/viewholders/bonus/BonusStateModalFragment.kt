/*
 * Shows a feed bonus in a modal, styled for its locked, unlocked or completed state. The bonus
 * item and section id are read lazily from the fragment arguments. `bind` picks a
 * `StateAwardResources` subclass from the bonus state and award kind, then applies its drawables,
 * colors, icon bias and reward text to the views in `dosh_bonus_modal`. Title, body and action
 * button come from the bonus alert; tapping the button reports activation to the activity-scoped
 * `BonusViewModel` and closes the modal.
 */
package com.solsaren.poweredby.ui.feed.viewholders.bonus

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.invisible
import com.solsaren.poweredby.ui.common.extensions.setFormattedText
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.modals.ModalFragment
import dosh.cae.analytics.FeedAnalyticsService
import dosh.core.SectionContentItem
import dosh.core.model.feed.Bonus
import dosh.core.model.feed.BonusMetadata
import dosh.core.model.feed.ContentFeedItemBonusState

public class BonusStateModalFragment(
    private val feedAnalyticsService: FeedAnalyticsService
) : ModalFragment() {

    /**
     * Scoped to the host activity, so the activation click reaches the same `BonusViewModel`
     * instance the activity and its other fragments see.
     */
    private val bonusViewModel: BonusViewModel by activityViewModels()

    /**
     * Read on first access in `bind`; throws `IllegalArgumentException` if the arguments or the
     * parcelable under this key are missing.
     */
    private val contentFeedItemBonus: SectionContentItem.ContentFeedItemBonus by lazy {
        arguments?.getParcelable(ARG_CONTENT_FEED_ITEM_BONUS)
            ?: throw IllegalArgumentException("No bonus sent as part of the fragment initialization")
    }

    /**
     * Only read inside the action button's click listener, so a missing id throws at click time
     * rather than when the modal opens.
     */
    private val contentFeedSectionId: String by lazy {
        arguments?.getString(ARG_CONTENT_FEED_SECTION_ID)
            ?: throw IllegalArgumentException("No bonus sent as part of the fragment initialization")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tracked before any view is bound, so it fires even when `bind` later returns early and
        // leaves the layout unfilled.
        feedAnalyticsService.trackBonusDescriptionModalShown()
    }

    override fun getContentLayout(): Int {
        return R.layout.dosh_bonus_modal
    }

    override fun getTopLeftLabelString(): String {
        return getString(R.string.dosh_cancel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        draggable = false
        // `bind` fills the views before `onContentSetupFinished` runs, so that base-class step
        // sees populated content.
        bind()
        onContentSetupFinished(view)
    }

    private fun bind() {
        // A null bonus returns here, leaving every view at its layout default.
        val bonus = contentFeedItemBonus.bonus ?: return
        val state = bonus.metadata.state
        // Any state other than the three listed maps to null and also returns early, so nothing
        // below runs.
        val stateAwardResources = when (state) {
            ContentFeedItemBonusState.LOCKED -> createLockedStateResources(bonus)
            ContentFeedItemBonusState.UNLOCKED -> createUnlockedStateResources(bonus)
            ContentFeedItemBonusState.COMPLETED -> createCompletedStateResources(bonus)
            else -> null
        } ?: return
        updateBackground(stateAwardResources)
        updateActionIcon(stateAwardResources)
        updateReward(stateAwardResources)
        updateSparkle(stateAwardResources)
        updateLock(stateAwardResources)
        // Only the title color depends on the state; the subtitle and button depend on the alert
        // alone.
        updateTitle(bonus.metadata, stateAwardResources)
        updateSubtitle(bonus.metadata)
        updateActionButton(bonus.metadata)
    }

    private fun updateBackground(stateAwardResources: StateAwardResources) {
        requireView().findViewById<ImageView>(R.id.awardBackground).setImageResource(
            stateAwardResources.bgResId
        )
    }

    private fun updateActionIcon(stateAwardResources: StateAwardResources) {
        val actionIcon = requireView().findViewById<ImageView>(R.id.actionIcon)
        actionIcon.setImageResource(stateAwardResources.actionIconResId)
        // Mutates the existing params object without reassigning it; this runs from
        // `onViewCreated`, before the first layout pass.
        val lP = actionIcon.layoutParams as ConstraintLayout.LayoutParams
        lP.verticalBias = stateAwardResources.actionIconVerticalBias
    }

    private fun updateReward(stateAwardResources: StateAwardResources) {
        with(requireView().findViewById<AppCompatTextView>(R.id.reward)) {
            text = stateAwardResources.rewardText
            setTextColor(ContextCompat.getColor(context, stateAwardResources.rewardTextColorResId))
        }
    }

    private fun updateSparkle(stateAwardResources: StateAwardResources) {
        with(requireView().findViewById<ImageView>(R.id.sparkle)) {
            // Invisible rather than gone, so the sparkle keeps its space and nearby constraints do
            // not shift between states.
            if (stateAwardResources.showSparkles) this.visible() else this.invisible()
        }
    }

    private fun updateLock(stateAwardResources: StateAwardResources) {
        with(requireView().findViewById<ImageView>(R.id.lock)) {
            val lockResId = stateAwardResources.lockResId
            // Only unlocked resources have a null lock; locked shows a lock drawable and completed
            // shows a check in this same view.
            if (lockResId != null) {
                this.visible()
                this.setImageResource(lockResId)
            } else {
                this.gone()
            }
        }
    }

    private fun updateTitle(
        metadata: BonusMetadata,
        stateAwardResources: StateAwardResources
    ) {
        with(requireView().findViewById<TextView>(R.id.title)) {
            // With no alert, the title text is set to null and shows empty, but its color is still
            // applied.
            text = metadata.alert?.title
            setTextColor(ContextCompat.getColor(context, stateAwardResources.titleTextColorResId))
        }
    }

    private fun updateSubtitle(metadata: BonusMetadata) {
        with(requireView().findViewById<TextView>(R.id.subtitle)) {
            val alert = metadata.alert
            // The subtitle is hidden entirely when there is no alert.
            if (alert != null) {
                visible()
                setFormattedText(alert.body)
            } else gone()
        }
    }

    private fun updateActionButton(metadata: BonusMetadata) {
        with(requireView().findViewById<TextView>(R.id.actionButton)) {
            val actionButton = metadata.alert?.actionButton
            if (actionButton != null) {
                visible()
                // A button with a null title is still shown, with empty text.
                text = actionButton.title ?: ""
                setOnClickListener {
                    // Sends the section id and the whole item, then dismisses; the modal itself
                    // does not change the bonus state.
                    bonusViewModel.activationClicked(
                        contentFeedSectionId,
                        contentFeedItemBonus
                    )
                    this@BonusStateModalFragment.dismiss()
                }
            } else gone()
        }
    }

    private fun createLockedStateResources(bonus: Bonus): StateAwardResources {
        // Each award kind maps to its own icon, with a shared locked background, colors and lock.
        return when (bonus) {
            is Bonus.ContentFeedItemBonusAwardStart -> {
                // A locked start bonus is drawn exactly like an unlocked one: purple text,
                // sparkles and no lock.
                createUnlockedStateResources(bonus)
            }
            is Bonus.ContentFeedItemBonusAwardShare -> {
                LockedStateAwardResources(R.drawable.dosh_modal_bonus_locked_share)
            }
            is Bonus.ContentFeedItemBonusAwardTransact -> {
                LockedStateAwardResources(R.drawable.dosh_modal_bonus_locked_shop)
            }
            is Bonus.ContentFeedItemBonusAwardReward -> {
                // Only reward bonuses carry text: `cashBack.getDetailsDisplay()` is shown, and the
                // icon's bias moves from the default 0.50 to 0.64. Other kinds keep the empty
                // default text.
                LockedStateAwardResources(
                    actionIconResId = R.drawable.dosh_modal_bonus_locked_reward,
                    actionIconVerticalBias = 0.64f,
                    rewardText = bonus.cashBack.getDetailsDisplay()
                )
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private fun createUnlockedStateResources(bonus: Bonus): StateAwardResources {
        return when (bonus) {
            is Bonus.ContentFeedItemBonusAwardStart -> {
                UnlockedStateAwardResources(R.drawable.dosh_modal_bonus_unlocked_start)
            }
            is Bonus.ContentFeedItemBonusAwardShare -> {
                UnlockedStateAwardResources(R.drawable.dosh_modal_bonus_unlocked_share)
            }
            is Bonus.ContentFeedItemBonusAwardTransact -> {
                UnlockedStateAwardResources(R.drawable.dosh_modal_bonus_unlocked_shop)
            }
            is Bonus.ContentFeedItemBonusAwardReward -> {
                UnlockedStateAwardResources(R.drawable.dosh_bonus_unlocked_reward,
                    actionIconVerticalBias = 0.64f,
                    rewardText = bonus.cashBack.getDetailsDisplay()
                )
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private fun createCompletedStateResources(bonus: Bonus): StateAwardResources {
        return when (bonus) {
            is Bonus.ContentFeedItemBonusAwardStart -> {
                CompletedStateAwardResources(R.drawable.dosh_modal_bonus_completed_activated)
            }
            is Bonus.ContentFeedItemBonusAwardShare -> {
                CompletedStateAwardResources(R.drawable.dosh_modal_bonus_completed_share)
            }
            is Bonus.ContentFeedItemBonusAwardTransact -> {
                CompletedStateAwardResources(R.drawable.dosh_modal_bonus_completed_shop)
            }
            is Bonus.ContentFeedItemBonusAwardReward -> {
                // The completed reward is the only case that also replaces the background; the
                // second positional argument overrides the default `bgResId`.
                CompletedStateAwardResources(R.drawable.dosh_modal_bonus_completed_shield,
                    R.drawable.dosh_modal_bonus_completed_bg_reward,
                    actionIconVerticalBias = 0.55f,
                    rewardText = bonus.cashBack.getDetailsDisplay()
                )
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Describes how one state looks. Subclasses fix the colors, lock, sparkle and usually the
     * background, while their constructors take the per-award icon, bias and reward text.
     */
    private abstract class StateAwardResources {
        @get:ColorRes
        abstract val rewardTextColorResId: Int

        @get:ColorRes
        abstract val titleTextColorResId: Int

        /**
         * Nullable so a state can hide the lock view; `updateLock` calls `gone()` on null.
         */
        @get:DrawableRes
        abstract val lockResId: Int?

        @get:DrawableRes
        abstract val actionIconResId: Int

        /**
         * A `ConstraintLayout` vertical bias from 0 to 1; 0.50 centers the icon between its
         * vertical constraints.
         */
        abstract val actionIconVerticalBias: Float

        @get:DrawableRes
        abstract val bgResId: Int

        /**
         * An empty string clears the reward view for non-reward bonuses.
         */
        abstract val rewardText: String

        abstract val showSparkles: Boolean
    }

    /**
     * The locked look: no sparkles, and a lock icon is always shown.
     */
    private class LockedStateAwardResources(
        @DrawableRes override val actionIconResId: Int,
        override val actionIconVerticalBias: Float = 0.50f,
        override val rewardText: String = ""
    ) : StateAwardResources() {
        override val bgResId: Int = R.drawable.dosh_modal_bonus_locked_bg
        override val rewardTextColorResId: Int = R.color.dosh_bonus_locked_reward_text
        override val lockResId: Int = R.drawable.dosh_modal_bonus_locked_lock
        override val showSparkles: Boolean = false
        override val titleTextColorResId: Int = R.color.dosh_feed_item_card_title
    }

    /**
     * The only state with sparkles and no lock; reward and title text both use `dosh_purple`.
     */
    private class UnlockedStateAwardResources(
        @DrawableRes override val actionIconResId: Int,
        override val actionIconVerticalBias: Float = 0.50f,
        override val rewardText: String = ""
    ) : StateAwardResources() {
        override val bgResId: Int = R.drawable.dosh_modal_bonus_unlocked_bg
        override val rewardTextColorResId: Int = R.color.dosh_purple
        override val lockResId: Int? = null
        override val showSparkles: Boolean = true
        override val titleTextColorResId: Int = R.color.dosh_purple
    }

    /**
     * The completed look: white reward text, a check drawable in the lock view and no sparkles;
     * the background has a default but can be overridden.
     */
    private class CompletedStateAwardResources(
        @DrawableRes override val actionIconResId: Int,
        @DrawableRes override val bgResId: Int = R.drawable.dosh_modal_bonus_completed_bg,
        override val actionIconVerticalBias: Float = 0.50f,
        override val rewardText: String = ""
    ) : StateAwardResources() {
        override val rewardTextColorResId: Int = android.R.color.white
        override val lockResId: Int = R.drawable.dosh_modal_bonus_completed_check
        override val showSparkles: Boolean = false
        override val titleTextColorResId: Int = R.color.dosh_purple
    }

    /**
     * Callers that build this fragment's arguments must use these exact keys, since the lazy
     * getters read nothing else.
     */
    companion object {
        private const val ARG_CONTENT_FEED_ITEM_BONUS = "contentFeedItemBonus"
        private const val ARG_CONTENT_FEED_SECTION_ID = "contentFeedSectionId"
    }
}
