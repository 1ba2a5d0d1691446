/*
 * Rows are built in code, a vertical layout holding a title and a single-line nickname field, and
 * bound from the list given to setItems, which replaces the whole list and redraws every row. Taps
 * on a row, taps on its nickname field and the keyboard's done action are reported through
 * EditOrRemoveCardCallback, each with the bound card.
 */
package com.solsaren.poweredby.ui.cards

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.dp
import dosh.core.model.Card

/**
 * The linked cards, one row each: the card's network and last four digits and a nickname field.
 * Each row is tagged with its card id.
 */
class CardsListAdapter(
    private val context: Context,
    private val callback: EditOrRemoveCardCallback
) : RecyclerView.Adapter<CardsListAdapter.CardViewHolder>() {

    /**
     * onFinishEditingNickname receives the field's text as typed, which may be empty.
     */
    interface EditOrRemoveCardCallback {
        fun onSelectedForEditingOrUnlinking(card: Card)
        fun onAddOrEditNicknameActionFromClick(card: Card)
        fun onFinishEditingNickname(card: Card, newNickname: String)
    }

    private val cards = mutableListOf<Card>()

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list show
     * only after the next call.
     */
    fun setItems(items: List<Card>) {
        cards.clear()
        cards.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(16.dp, 12.dp, 16.dp, 12.dp)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
        val nickname = EditText(context).apply {
            // Every row's field has the same R.id.nickname id; rows are told apart by the card id
            // tag set on the row.
            id = R.id.nickname
            setHint(R.string.dosh_add_or_edit_card_nick_name)
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        row.addView(title)
        row.addView(nickname)
        return CardViewHolder(row, title, nickname)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val card = cards[position]
        holder.itemView.tag = card.cardId
        // For network VISA and last4 4242 the title is "VISA", then the dosh_ending_in string,
        // then "4242".
        holder.title.text = card.cardNetwork.name + context.getString(R.string.dosh_ending_in) + card.last4
        // Each bind overwrites the field with the stored nickname, so a recycled row shows its own
        // card's name.
        holder.nickname.setText(card.cardName)
        holder.itemView.setOnClickListener { callback.onSelectedForEditingOrUnlinking(card) }
        holder.nickname.setOnClickListener { callback.onAddOrEditNicknameActionFromClick(card) }
        // Returns true, consuming the action, only for IME_ACTION_DONE; then the field loses focus
        // and its current text goes to the callback.
        holder.nickname.setOnEditorActionListener { field, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also {
                if (it) {
                    field.clearFocus()
                    callback.onFinishEditingNickname(card, field.text.toString())
                }
            }
        }
    }

    class CardViewHolder(row: LinearLayout, val title: TextView, val nickname: EditText) : RecyclerView.ViewHolder(row)
}
