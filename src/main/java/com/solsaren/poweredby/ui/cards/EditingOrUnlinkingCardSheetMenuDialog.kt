/*
 * Shows a menu for one card with options to edit its nickname, remove the card or cancel.
 * getInstance packs the four labels into the arguments bundle, and onViewCreated reads them back
 * by the same keys. The caller then supplies the card and a callback through the setters before
 * any button is tapped. Every tap dismisses the dialog. Remove, cancel and taps on the root view
 * also report an event to the analytics service.
 */
package com.solsaren.poweredby.ui.cards

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.cardview.widget.CardView
import com.solsaren.poweredby.R
import dosh.cae.analytics.AccountsAnalyticsService
import dosh.core.model.Card

class EditingOrUnlinkingCardSheetMenuDialog(private val accountsAnalyticsService: AccountsAnalyticsService) : AppCompatDialogFragment() {

    /**
     * Implemented by the host to act on the chosen option; the dialog itself changes no card.
     */
    interface SheetMenuDialogActions {
        fun onAddOrEditNicknameAction(card: Card)
        fun onRemoveCardAction(card: Card)
    }

    /**
     * Must be set through setCard before the edit or remove button is tapped; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var card: Card
    /**
     * Stays null until setCallback runs. In that case edit and remove taps only dismiss the
     * dialog, and remove still reports its analytics event.
     */
    private var callback: SheetMenuDialogActions? = null

    fun setCallback(callback: SheetMenuDialogActions) {
        this.callback = callback
    }

    fun setCard(card: Card) {
        this.card = card
    }

    companion object {

        val TAG: String = EditingOrUnlinkingCardSheetMenuDialog::class.java.simpleName

        @JvmStatic
        fun getInstance(
            accountsAnalyticsService: AccountsAnalyticsService,
            title: String,
            addOrEditText: String,
            removeText: String,
            cancelText: String
        ): EditingOrUnlinkingCardSheetMenuDialog {
            return EditingOrUnlinkingCardSheetMenuDialog(accountsAnalyticsService)
                .apply {
                    // These keys must match the ones read in onViewCreated; the edit label travels
                    // under arg_add_or_remove_text.
                    arguments = Bundle().apply {
                        putString("arg_title", title)
                        putString("arg_add_or_remove_text", addOrEditText)
                        putString("arg_remove_text", removeText)
                        putString("arg_cancel_text", cancelText)
                    }
                }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dosh_edit_or_delete_card_menu_layout, container, false)
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, the four views keep whatever text the layout gives them.
        arguments?.run {
            view.findViewById<TextView>(R.id.title).text = this.getString("arg_title")
            view.findViewById<TextView>(R.id.editCardNicknameButton).text = this.getString("arg_add_or_remove_text")
            view.findViewById<TextView>(R.id.removeCardButton).text = this.getString("arg_remove_text")
            view.findViewById<TextView>(R.id.cancelButtonText).text = this.getString("arg_cancel_text")
        }

        // Editing reports no analytics event, unlike remove and cancel.
        view.findViewById<TextView>(R.id.editCardNicknameButton)
            .setOnClickListener {
                callback?.onAddOrEditNicknameAction(card)
                this@EditingOrUnlinkingCardSheetMenuDialog.dismiss()
            }

        view.findViewById<TextView>(R.id.removeCardButton)
            .setOnClickListener {
                callback?.onRemoveCardAction(card)
                this@EditingOrUnlinkingCardSheetMenuDialog.dismiss()
                // Tracking runs after dismiss is requested, so the event is still reported while
                // the dialog closes.
                accountsAnalyticsService.trackManageCardSettings("delink")
            }

        view.findViewById<CardView>(R.id.cancelButton)
            .setOnClickListener {
                this@EditingOrUnlinkingCardSheetMenuDialog.dismiss()
                accountsAnalyticsService.trackManageCardSettings("cancel")
            }

        // Tapping the root content view is treated as cancel and reports the same cancel event.
        view.findViewById<LinearLayout>(R.id.rootContentView)
            .setOnClickListener {
                this@EditingOrUnlinkingCardSheetMenuDialog.dismiss()
                accountsAnalyticsService.trackManageCardSettings("cancel")
            }

    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so sizing it to match parent here gives the layout the
        // full screen instead of the default dialog size.
        val window = dialog?.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

}
