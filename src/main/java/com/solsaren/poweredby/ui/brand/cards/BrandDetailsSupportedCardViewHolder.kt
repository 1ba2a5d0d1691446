/*
 * Shows one card image in a list row and marks unsupported cards. The adapter passes each image
 * paired with a supported flag to bind, which loads the image with Glide using the image's own
 * scaling mode.
 */
package com.solsaren.poweredby.ui.brand.cards

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.visible
import dosh.core.model.Image
import kotlin.Pair

internal class BrandDetailsSupportedCardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val cardImageView = itemView.findViewById<ImageView>(R.id.supportedCardImage)
    private val cardStrikeThrough = itemView.findViewById<FrameLayout>(R.id.cardStrikeThrough)

    /**
     * A false flag dims the image to half opacity and shows the strike-through overlay; true
     * restores full opacity and hides it.
     */
    fun bind(cardImage: Pair<Image, Boolean>) {
        // If the layout has no image view, nothing is bound, including the overlay.
        cardImageView?.let { image ->
            image.clipToOutline = true

            Glide.with(image)
                .load(cardImage.first.url)
                .setScaleMode(cardImage.first.scalingMode)
                .into(image)

            val cardNotSupported = !cardImage.second
            // Both branches set alpha and overlay visibility because a recycled holder would
            // otherwise keep the previous row's look.
            if(cardNotSupported){
                image.alpha = 0.5f
                cardStrikeThrough?.visible()
            } else {
                image.alpha = 1f
                cardStrikeThrough?.visibility = View.GONE
            }
        }
    }
}
