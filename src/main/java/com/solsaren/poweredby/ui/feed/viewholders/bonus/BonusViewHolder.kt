/*
 * Renders a feed section of bonus cards in a horizontal row and scrolls that row toward the first
 * card the user can act on. bind rebuilds the row from the wrapper's items. Each bonus's state
 * selects one of three factories, which return a StateAwardResources bundle, and createBonusView
 * applies that bundle to an inflated card template. The row's offset is set only once per section
 * id. A scrolling-position map owned by the FeedAdapter records which sections have been scrolled,
 * so later binds of the same section do not scroll it again.
 */
package com.solsaren.poweredby.ui.feed.viewholders.bonus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.invisible
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedAdapter
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import dosh.cae.event.ImpressionMetadata
import dosh.core.model.feed.Bonus
import dosh.core.model.feed.ContentFeedItemBonusState

/**
 * A click on any card is passed to FeedListener.showBonus with the section id and the tapped item.
 */
internal class BonusViewHolder(
    itemView: View,
    private val feedAdapter: FeedAdapter
) : ImpressionTrackingViewHolder<FeedItemWrapper.BonusItem, FeedListener>(itemView) {

    /**
     * Built from the item view's context and reused for every card inflated in createBonusView.
     */
    private val layoutInflater = LayoutInflater.from(itemView.context)

    @VisibleForTesting
    val container: LinearLayout = itemView.findViewById(R.id.container)

    @VisibleForTesting
    val horizontalScrollView: HorizontalScrollView = itemView.findViewById(R.id.horizontalScrollView)

    companion object {
        // Inflates without attaching to parent, which is used only to resolve layout params;
        // adding the view is left to the caller.
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup, feedAdapter: FeedAdapter): BonusViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_bonus, parent, false)
            return BonusViewHolder(itemView, feedAdapter)
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.BonusItem, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        // Cards from an earlier bind are removed first, so rebinding a reused holder does not
        // append a second set.
        container.removeAllViews()
        var bonusToScrollToIndex = -1
        var allBonusesCompleted = true
        // Counts every item, including skipped ones whose bonus is null, so the margin test below
        // works on item positions rather than on added children.
        val itemsSize = wrapperItem.items.size
        wrapperItem.items.forEachIndexed { index, item ->
            val bonus = item.bonus ?: return@forEachIndexed
            val view = createBonusView(bonus)
            if (view != null) {
                val lP = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Every card except the one at the last item position gets a 24 dp end gap;
                    // with three items, positions 0 and 1 get it and 2 does not.
                    if (index < itemsSize - 1) {
                        marginEnd = getDp(24)
                    }
                }
                container.addView(view, lP)
                view.setOnClickListener {
                    listener.showBonus(wrapperItem.sectionId, item)
                }
            }
            // The value -1 means "none found yet", so the first unlocked bonus becomes the scroll
            // target, stored as its child index in the container.
            if (bonus.metadata.state == ContentFeedItemBonusState.UNLOCKED && bonusToScrollToIndex == -1) {
                bonusToScrollToIndex = container.childCount - 1
            }
            // Stays true only while every bonus seen so far is COMPLETED, and a list with no
            // bonuses leaves it true.
            allBonusesCompleted =
                allBonusesCompleted && bonus.metadata.state == ContentFeedItemBonusState.COMPLETED
        }

        // When every bonus is completed, the last card becomes the target; with no cards this
        // gives -1.
        if (allBonusesCompleted) {
            bonusToScrollToIndex = container.childCount - 1
        }

        // Keeps one card before the target in view. A target of 3 gives 2, and a target of 0 or -1
        // is clamped to 0, as happens when nothing is unlocked and not all are completed, or when
        // the row is empty.
        val firstVisibleViewIndex = maxOf(0, bonusToScrollToIndex - 1)

        // The key, not its value, marks the section as already scrolled; this class never reads
        // the stored 0.
        if (!feedAdapter.getScrollingPositionMap().containsKey(wrapperItem.sectionId)) {
            feedAdapter.getScrollingPositionMap().put(wrapperItem.sectionId, 0)

            // Scroll once the container is about to be drawn
            container.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed on its first call so the scroll runs once rather than before every
                    // frame.
                    container.viewTreeObserver.removeOnPreDrawListener(this)

                    val firstVisibleView = container.getChildAt(firstVisibleViewIndex)
                    // By pre-draw time the children have been laid out, so left is the card's x
                    // offset in the container; a missing child, as in an empty row, falls back to
                    // 0.
                    val horizontalOffset = firstVisibleView?.left ?: 0
                    horizontalScrollView.scrollTo(horizontalOffset, 0)

                    // Returning true lets the pending frame draw.
                    return true
                }
            })
        }
    }

    /**
     * Builds a detached card. The state picks the resource bundle, each template subview is styled
     * from it, and title and subtitle text come straight from the bonus metadata.
     */
    private fun createBonusView(bonus: Bonus): View? {
        val stateResources = when (bonus.metadata.state) {
            ContentFeedItemBonusState.LOCKED -> createLockedStateResources(bonus)
            ContentFeedItemBonusState.UNLOCKED -> createUnlockedStateResources(bonus)
            ContentFeedItemBonusState.COMPLETED -> createCompletedStateResources(bonus)
        } ?: return null

        val rootView = layoutInflater.inflate(R.layout.dosh_feed_section_bonus_item_template, container, false)
        rootView.findViewById<ImageView>(R.id.awardBackground).setImageResource(stateResources.bgResId)
        // The cast requires the action icon to sit in a ConstraintLayout; the bundle's bias places
        // it vertically, with 0.5 centring it.
        rootView.findViewById<ImageView>(R.id.actionIcon).apply {
            setImageResource(stateResources.actionIconResId)
            (layoutParams as ConstraintLayout.LayoutParams).verticalBias = stateResources.actionIconVerticalBias
        }
        rootView.findViewById<AppCompatTextView>(R.id.reward).apply {
            text = stateResources.rewardText
            setTextColor(ContextCompat.getColor(this.context, stateResources.rewardTextColorResId))
        }
        // Sparkles use invisible and keep their space, while the lock and subtitle use gone and
        // collapse.
        rootView.findViewById<ImageView>(R.id.sparkle).apply {
            if (stateResources.showSparkles) visible() else invisible()
        }
        rootView.findViewById<ImageView>(R.id.lock).apply {
            // let returns the non-null Unit from setImageResource, so gone() runs only when
            // lockResId is null, which among the bundles here happens only for unlocked cards.
            stateResources.lockResId?.let { lockResId ->
                visible()
                setImageResource(lockResId)
            } ?: gone()
        }
        rootView.findViewById<TextView>(R.id.title).apply {
            text = bonus.metadata.title
            setTextColor(ContextCompat.getColor(this.context, stateResources.titleTextColorResId))
        }
        rootView.findViewById<TextView>(R.id.subtitle).apply {
            text = bonus.metadata.subtitle
            if (stateResources.showSubtitle) visible() else gone()
        }
        return rootView
    }

    /**
     * A locked start bonus is drawn with its unlocked resources, so it never shows a lock. Only
     * reward bonuses carry text, their cash back details, and use a 0.64 bias.
     */
    private fun createLockedStateResources(bonus: Bonus): StateAwardResources =
        when (bonus) {
            is Bonus.ContentFeedItemBonusAwardStart -> createUnlockedStateResources(bonus)
            is Bonus.ContentFeedItemBonusAwardShare -> LockedStateAwardResources(R.drawable.dosh_bonus_locked_share)
            is Bonus.ContentFeedItemBonusAwardTransact -> LockedStateAwardResources(R.drawable.dosh_bonus_locked_shop)
            is Bonus.ContentFeedItemBonusAwardReward -> LockedStateAwardResources(
                R.drawable.dosh_bonus_locked_reward, 0.64f, bonus.cashBack.getDetailsDisplay()
            )
        }

    /**
     * Reward bonuses alone get the 0.64 bias and cash back text; the others keep the defaults of
     * 0.5 and an empty string.
     */
    private fun createUnlockedStateResources(bonus: Bonus): StateAwardResources =
        when (bonus) {
            is Bonus.ContentFeedItemBonusAwardStart -> UnlockedStateAwardResources(
                R.drawable.dosh_bonus_unlocked_start
            )
            is Bonus.ContentFeedItemBonusAwardShare -> UnlockedStateAwardResources(
                R.drawable.dosh_bonus_unlocked_share
            )
            is Bonus.ContentFeedItemBonusAwardTransact -> UnlockedStateAwardResources(
                R.drawable.dosh_bonus_unlocked_shop
            )
            is Bonus.ContentFeedItemBonusAwardReward -> UnlockedStateAwardResources(
                R.drawable.dosh_bonus_unlocked_reward, 0.64f, bonus.cashBack.getDetailsDisplay()
            )
        }

    /**
     * A completed reward bonus also swaps in its own background and uses a 0.55 bias.
     */
    private fun createCompletedStateResources(bonus: Bonus): StateAwardResources =
        when (bonus) {
            is Bonus.ContentFeedItemBonusAwardStart -> CompletedStateAwardResources(
                R.drawable.dosh_bonus_completed_activated
            )
            is Bonus.ContentFeedItemBonusAwardShare -> CompletedStateAwardResources(
                R.drawable.dosh_bonus_completed_share
            )
            is Bonus.ContentFeedItemBonusAwardTransact -> CompletedStateAwardResources(
                R.drawable.dosh_bonus_completed_shop
            )
            is Bonus.ContentFeedItemBonusAwardReward -> CompletedStateAwardResources(
                R.drawable.dosh_bonus_completed_shield,
                R.drawable.dosh_bonus_completed_bg_reward,
                0.55f,
                bonus.cashBack.getDetailsDisplay()
            )
        }

    /**
     * Holds everything createBonusView needs to style one card. Subclasses fix the values shared
     * by a whole state and take the per-bonus ones as constructor arguments.
     */
    private abstract class StateAwardResources {
        @get:DrawableRes
        abstract val bgResId: Int

        @get:DrawableRes
        abstract val actionIconResId: Int

        @get:ColorRes
        abstract val rewardTextColorResId: Int

        abstract val actionIconVerticalBias: Float

        abstract val rewardText: String

        /**
         * Null hides the lock view entirely.
         */
        @get:DrawableRes
        abstract val lockResId: Int?

        abstract val showSparkles: Boolean

        @get:ColorRes
        abstract val titleTextColorResId: Int

        abstract val showSubtitle: Boolean
    }

    /**
     * Locked cards show the lock drawable and hide the sparkles and subtitle.
     */
    private class LockedStateAwardResources(
        @DrawableRes override val actionIconResId: Int,
        override val actionIconVerticalBias: Float = 0.5f,
        override val rewardText: String = ""
    ) : StateAwardResources() {
        override val bgResId = R.drawable.dosh_bonus_locked_bg
        override val rewardTextColorResId = R.color.dosh_bonus_locked_reward_text
        override val lockResId = R.drawable.dosh_bonus_locked_lock
        override val showSparkles = false
        override val titleTextColorResId = R.color.dosh_feed_item_card_title
        override val showSubtitle = false
    }

    /**
     * Unlocked cards are the only ones with sparkles, a visible subtitle and no lock icon.
     */
    private class UnlockedStateAwardResources(
        @DrawableRes override val actionIconResId: Int,
        override val actionIconVerticalBias: Float = 0.5f,
        override val rewardText: String = ""
    ) : StateAwardResources() {
        override val bgResId = R.drawable.dosh_bonus_unlocked_bg
        override val rewardTextColorResId = R.color.dosh_purple
        override val lockResId = null
        override val showSparkles = true
        override val titleTextColorResId = R.color.dosh_purple
        override val showSubtitle = true
    }

    /**
     * The lock slot holds a check drawable here, and the background is a parameter because
     * completed reward bonuses supply their own.
     */
    private class CompletedStateAwardResources(
        @DrawableRes override val actionIconResId: Int,
        @DrawableRes override val bgResId: Int = R.drawable.dosh_bonus_completed_bg,
        override val actionIconVerticalBias: Float = 0.5f,
        override val rewardText: String = ""
    ) : StateAwardResources() {
        override val rewardTextColorResId = R.color.dosh_core_white
        override val lockResId = R.drawable.dosh_bonus_completed_check
        override val showSparkles = false
        override val titleTextColorResId = R.color.dosh_purple
        override val showSubtitle = false
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? = null
}
