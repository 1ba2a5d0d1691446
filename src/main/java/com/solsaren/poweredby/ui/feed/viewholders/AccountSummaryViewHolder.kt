/*
 * Binds an account summary feed card. It shows the name, an optional subtitle and avatar, and
 * lifetime and current-year reward rows, and it passes a tap on the card to the feed listener with
 * the item's action. create inflates the card layout, and bind fills it from the wrapped item each
 * time the holder is reused. When there is an avatar, bind picks one of two ConstraintSet
 * arrangements by screen width. It rewrites the shared parent layout's constraints so the image
 * sits above the name or to its left.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.logo.LogoImageLoader
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.utils.UiUtil
import dosh.cae.event.ImpressionMetadata
import dosh.core.model.Image

class AccountSummaryViewHolder(itemView: View) : ImpressionTrackingViewHolder<FeedItemWrapper.AccountSummaryCard, FeedListener>(itemView) {

    private val name: TextView = itemView.findViewById(R.id.name)
    private val lifeTimeRewardLayout: LinearLayout = itemView.findViewById(R.id.lifetimeRewardLayout)
    private val profileImage = itemView.findViewById<ImageView>(R.id.profileImage)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val yearRewardLayout = itemView.findViewById<LinearLayout>(R.id.yearRewardLayout)
    private val yearReward = itemView.findViewById<TextView>(R.id.yearReward)
    private val yearRewardTitle = itemView.findViewById<TextView>(R.id.yearRewardTitle)
    private val lifetimeReward = itemView.findViewById<TextView>(R.id.lifetimeReward)
    private val lifetimeRewardTitle = itemView.findViewById<TextView>(R.id.lifetimeRewardTitle)
    /**
     * Parent layout whose constraints both move methods clone, edit and write back.
     */
    private val constraintLayout: ConstraintLayout = itemView.findViewById(R.id.layoutParent)

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): AccountSummaryViewHolder {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            val view = layoutInflater.inflate(R.layout.dosh_feed_section_account_summary, parent, false)
            return AccountSummaryViewHolder(view)
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.AccountSummaryCard, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        // Read on every bind; the cast requires the item view's context to be an Activity.
        val screenWidth = UiUtil.getScreenWidth(itemView.context as Activity)
        itemView.setOnClickListener {
            listener.onFeedItemActionClicked(wrapperItem.item.action, null)
        }

        val item = wrapperItem.item



        // Only a null subtitle hides the description; an empty string is still shown as visible
        // text.
        item.subtitle?.let {
            description.text = it
            description.visible()
        } ?: kotlin.run {
            description.gone()
        }
        // A null or empty URL hides the avatar and skips both constraint rewrites, so the layout
        // keeps whatever arrangement an earlier bind applied to this recycled view.
        if (item.profileImageUrl.isNullOrEmpty()) {
            profileImage.gone()
        } else {

            // With a width of exactly 480 the image goes above the name, and with 481 it goes to
            // the left.
            if (screenWidth <= 480) {
                moveImageAboveName()
            } else {
                moveImageToLeftOfName()
            }

            profileImage?.visible()
            LogoImageLoader.loadAvatar(
                profileImage,
                item.profileImageUrl!!,
                Image.ScalingMode.FILL,
                R.drawable.dosh_avatar_image_failure
            )
            // Clips the avatar's drawing to the view's outline.
            profileImage.clipToOutline = true
        }

        // A blank name such as "  " also gets the fallback title string.
        if (item.name.isNullOrBlank()) {
            name.text = itemView.context?.getString(R.string.dosh_fallback_account_summary_title)
        } else {
            name.text = item.name
        }

        if (item.lifeTimeReward.money.amount == 0 && item.lifeTimeReward.money.amount == 0) {
            lifeTimeRewardLayout.gone()
            yearRewardLayout.gone()
            //hide
            return
        } else if (item.lifeTimeReward.money.amount == item.currentYearReward.money.amount) {
            //only show life time
            yearRewardLayout.gone()
            // Equal amounts, for example 500 and 500, show only the lifetime row. The year texts
            // are still written into the hidden row.
            lifeTimeRewardLayout.visible()
            lifetimeRewardTitle.text =  item.lifeTimeReward.title
            lifetimeReward.text= item.lifeTimeReward.money.display
            yearRewardTitle.text = item.currentYearReward.title
            yearReward.text = item.currentYearReward.money.display
        } else {
            //show both
            yearRewardLayout.visible()
            lifeTimeRewardLayout.visible()
            lifetimeRewardTitle.text = item.lifeTimeReward.title
            lifetimeReward.text = item.lifeTimeReward.money.display
            yearRewardTitle.text  = item.currentYearReward.title
            yearReward.text = item.currentYearReward.money.display
        }

    }

    /**
     * Returns null, so this card supplies no impression metadata list.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? = null

    private fun moveImageAboveName() {
        // Cloning copies the current constraints, so only the edits below change the layout once
        // applyTo writes them back.
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        // Indent the image from the start edge
        constraintSet.setMargin(profileImage.id, ConstraintSet.START, 20.dp)

        // Align the name with the image's start and place it below the image
        constraintSet.clear(name.id, ConstraintSet.START)
        constraintSet.connect(
            name.id,
            ConstraintSet.START,
            profileImage.id,
            ConstraintSet.START
        )

        constraintSet.clear(name.id, ConstraintSet.TOP)
        constraintSet.connect(
            name.id,
            ConstraintSet.TOP,
            profileImage.id,
            ConstraintSet.BOTTOM
        )

        // With its bottom constraint cleared, the description is no longer pinned to the image's
        // bottom edge, which the side-by-side arrangement sets.
        constraintSet.clear(description.id, ConstraintSet.BOTTOM)
        constraintSet.applyTo(constraintLayout)

    }

    private fun moveImageToLeftOfName() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        // Remove the image's start margin
        constraintSet.setMargin(profileImage.id, ConstraintSet.START, 0.dp)

        // Place the name to the right of the image, aligned with its top
        constraintSet.clear(name.id, ConstraintSet.START)
        constraintSet.connect(
            name.id,
            ConstraintSet.START,
            profileImage.id,
            ConstraintSet.END
        )

        // Leaves a 20 dp gap between the image's end and the name.
        constraintSet.setMargin(name.id, ConstraintSet.START, 20.dp)

        constraintSet.clear(name.id, ConstraintSet.TOP)
        constraintSet.connect(
            name.id,
            ConstraintSet.TOP,
            profileImage.id,
            ConstraintSet.TOP
        )

        constraintSet.clear(description.id, ConstraintSet.BOTTOM)
        // Pinning the description's bottom to the image's bottom makes the name and description
        // span the image's height.
        constraintSet.connect(
            description.id,
            ConstraintSet.BOTTOM,
            profileImage.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.applyTo(constraintLayout)
    }
}
