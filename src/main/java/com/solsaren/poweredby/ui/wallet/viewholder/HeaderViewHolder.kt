/*
 * Shows the account header at the top of the wallet list: the user's name, avatar and a
 * description line. bind reveals the name and avatar only when their values are non-empty. The
 * description is hidden only in one specific case and is otherwise shown with the wrapper's text.
 */
package com.solsaren.poweredby.ui.wallet.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.logo.LogoImageLoader
import com.solsaren.poweredby.ui.wallet.TransactionsListener

import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericViewHolder

class HeaderViewHolder(itemView: View) : GenericViewHolder<TransactionItemWrapper.Header, TransactionsListener>(itemView) {

    /**
     * These are declared non-null, so the inflated layout has to contain all three ids.
     */
    val name: TextView = itemView.findViewById(R.id.userName)
    val image: ImageView = itemView.findViewById(R.id.profileImage)
    val description: TextView = itemView.findViewById(R.id.description)

    override fun bind(wrapperItem: TransactionItemWrapper.Header, listener: TransactionsListener) {
        super.bind(wrapperItem, listener)
        wrapperItem.let {
            // This only ever calls visible; no branch in bind hides the name.
            if (!it.userName.isNullOrEmpty()) {
                name.visible()
                name.text = it.userName
            }
            if (!it.userProfileImage.isNullOrEmpty()) {
                image.visible()
                // The non-null assertion is backed by the isNullOrEmpty check just above.
                LogoImageLoader.loadAvatar(image, it.userProfileImage!!)
                image.clipToOutline = true
            }
            // Hidden only when both values are present but empty
            if (it.userName?.isEmpty() == true && it.userProfileImage?.isEmpty() == true) {
                description.gone()
            }
            else {
                description.visible()
                description.text = it.description
            }
        }
    }

    companion object {
        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): HeaderViewHolder {
            // attachToRoot is false so the RecyclerView performs the attachment itself.
            val view = layoutInflater.inflate(R.layout.dosh_poweredby_account_details_screen_header, parent, false)
            return HeaderViewHolder(view)
        }
    }
}
