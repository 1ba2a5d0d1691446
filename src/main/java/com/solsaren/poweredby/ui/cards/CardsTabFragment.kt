/*
 * Shows the cards tab: a list of linked cards, add-card cells, and an empty, loading-dots or error
 * state chosen by LiveData observers on CardsTabViewModel. Card rows report actions through the
 * adapter callback, which opens a bottom sheet menu. The sheet calls back into the same fragment
 * to edit a nickname or to remove the card after a confirmation dialog; the results go to the view
 * model. cardViewInEdit links the edit-start callbacks to the later focus clearing. Navigation to
 * card linking and to error modals goes through Voyage, while a host can get pull-to-refresh state
 * through RefreshCallback.
 */
package com.solsaren.poweredby.ui.cards

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.BouncingDotsView
import com.solsaren.poweredby.ui.common.dialogs.LoadingDialogUtil
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.modals.ErrorAlertData
import com.solsaren.poweredby.ui.utils.UiUtil
import com.solsaren.ui.utils.ErrorHelper
import dosh.cae.analytics.AccountsAnalyticsService
import dosh.cae.analytics.StateAnalyticsService
import dosh.core.model.Card
import dosh.core.model.CardLinkContext

open class CardsTabFragment(
  private val viewModelFactory: ViewModelProvider.Factory,
  val accountsAnalyticsService: AccountsAnalyticsService,
  private val stateAnalyticsService: StateAnalyticsService
) : Fragment(),
    CardsListAdapter.EditOrRemoveCardCallback,
    EditingOrUnlinkingCardSheetMenuDialog.SheetMenuDialogActions {

    /**
     * Subclasses override this to push the cards layout down. When set, setup keeps the left and
     * right padding, replaces the top padding with this value and sets the bottom padding to 0.
     * When null, the layout's own padding stays.
     */
    protected open val cardLayoutExtraTopPadding: Int? = null
    /**
     * Subclasses override this with a color that tints both add-card plus icons using SRC_IN. When
     * null, the icons keep their layout colors.
     */
    protected open val themeColor: Int? = null

    /**
     * Created lazily through the injected factory and scoped to this fragment, so refresh() can
     * create it even before setup runs.
     */
    private val viewModel by viewModels<CardsTabViewModel> { viewModelFactory }
    private lateinit var adapter: CardsListAdapter
    private lateinit var removeCardConfirmationDialog: AlertDialog
    /**
     * The list row whose nickname field was last opened for editing. The edit callbacks set it,
     * and onSelectedForEditingOrUnlinking reads it to clear that field's focus before showing the
     * sheet.
     */
    private var cardViewInEdit: View? = null
    private val loadingDialogUtil = LoadingDialogUtil()

    /**
     * Gets every non-null pull-to-refresh loading value. While it is null, those updates only
     * affect this fragment's own views.
     */
    private var refreshCallback: RefreshCallback? = null

    fun setCallback(refreshCallback: RefreshCallback) {
        this.refreshCallback = refreshCallback
    }

    /**
     * Starts a pull-to-refresh in the view model. The result arrives through the
     * pullToRefreshLoading and cards observers, not as a return value.
     */
    fun refresh() {
        viewModel.pullToRefresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dosh_accounts_cards_tab_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup(view)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the cards screen is tracked each time the tab returns to the
        // foreground, not just once.
        stateAnalyticsService.trackCards()
    }

    override fun onSelectedForEditingOrUnlinking(card: Card) {
        stateAnalyticsService.trackManageCard()
        // Clears focus from a nickname still being edited, so the keyboard can be hidden before
        // the sheet appears.
        cardViewInEdit?.findViewById<EditText>(R.id.nickname)?.clearFocus()
        // With no attached activity, only the analytics call and the focus clearing happen. No
        // sheet is shown.
        activity?.let {
            UiUtil.hideKeyboard(it)
            // Builds a header such as network name + the localized "ending in" text + last four
            // digits.
            val headerTitle = card.cardNetwork.toString() + getString(R.string.dosh_ending_in) + card.last4
            val sheetMenu = EditingOrUnlinkingCardSheetMenuDialog.getInstance(accountsAnalyticsService, headerTitle, getString(R.string.dosh_add_or_edit_card_nick_name), getString(R.string.dosh_remove_card), getString(R.string.dosh_cancel))
            sheetMenu.setCallback(this)
            // The sheet keeps this card, so its later edit or remove callbacks receive the same
            // Card.
            sheetMenu.setCard(card)
            sheetMenu.show(it.supportFragmentManager, "EDIT_NICKNAME_OR_DELETE_CARD")
        }
    }

    override fun onFinishEditingNickname(card: Card, newNickname: String) {
        activity?.let { UiUtil.hideKeyboard(it) }
        accountsAnalyticsService.trackOnAddCardNicknameSaved(card.cardId)
        viewModel.editNickname(card, newNickname)
    }

    override fun onAddOrEditNicknameActionFromClick(card: Card) {
        // Finds the row whose view tag equals the card id. If no view in the list carries that
        // tag, the result is null and showKeyboard receives null.
        cardViewInEdit = requireView().findViewById<RecyclerView>(R.id.cardListRecyclerView)
          .findViewWithTag(card.cardId)
        UiUtil.showKeyboard(cardViewInEdit?.findViewById<EditText>(R.id.nickname))
        accountsAnalyticsService.trackOnAddCardNickname(card.cardId)
    }

    override fun onAddOrEditNicknameAction(card: Card) {
        cardViewInEdit = requireView().findViewById<RecyclerView>(R.id.cardListRecyclerView).findViewWithTag(card.cardId)

        // Unlike the click variant, the keyboard request runs on the main thread about 100 ms
        // later. cardViewInEdit is read when the delay ends, so a newer assignment made in between
        // is the one used.
        Handler(Looper.getMainLooper()).postDelayed({
          UiUtil.showKeyboard(cardViewInEdit?.findViewById<EditText>(R.id.nickname))
        }, 100)
        accountsAnalyticsService.trackOnAddCardNickname(card.cardId)
    }

    override fun onRemoveCardAction(card: Card) {
        val messageContent = getString(R.string.dosh_card_delete_warning)
        // Builds a new dialog on each call and stores it in the field, so the back-key listener
        // below always refers to the dialog just shown.
        removeCardConfirmationDialog = AlertDialog.Builder(activity, R.style.DoshDialog_FullScreen)
          .setCancelable(true)
          .setTitle(getString(R.string.dosh_are_you_sure))
          .setMessage(formatDialogMessage(messageContent, card).toString())
          .setPositiveButton(getString(R.string.dosh_cancel)) { dialogBox, _ ->
              accountsAnalyticsService.trackCardDelinkModalSelectionPt1("cancel")
              finishConfirmation(dialogBox)
          }
          .setOnCancelListener {
              // Cancelling by touching outside or by the system cancel path is tracked the same as
              // pressing the cancel button.
              accountsAnalyticsService.trackCardDelinkModalSelectionPt1("cancel")
          }
          .setNegativeButton(getString(R.string.dosh_remove)) { dialogBox, _ ->
                viewModel.delinkCard(card)
                accountsAnalyticsService.trackCardDelinkModalSelectionPt1("delink")
                finishConfirmation(dialogBox)
          }
          .show()
        // The window exists only after the dialog has been created, so this must follow show().
        overrideOnBackPressed(removeCardConfirmationDialog.window?.decorView)
    }

    private fun setup(view: View) {
        requireView().findViewById<RecyclerView>(R.id.cardListRecyclerView).layoutManager = LinearLayoutManager(view.context)
        adapter = CardsListAdapter(view.context, this)
        requireView().findViewById<RecyclerView>(R.id.cardListRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.cardListRecyclerView).isNestedScrollingEnabled = false

        // Observers are attached after load(). LiveData still delivers its current value when each
        // observer becomes active, so state set by load is not lost.
        viewModel.load()

        requireView().findViewById<ConstraintLayout>(R.id.connectCreditCardCell).setOnClickListener {
            accountsAnalyticsService.trackOnAddCreditCardTapped()
            // Both add-card cells go to the same card-link destination with the NORMAL context.
            // Only the analytics event differs.
            Voyage.instance?.setSailTo(Destination.CardLink(CardLinkContext.NORMAL))
        }
        requireView().findViewById<ConstraintLayout>(R.id.connectDebitCardCell).setOnClickListener {
            accountsAnalyticsService.trackOnAddDebitCardTapped()
            Voyage.instance?.setSailTo(Destination.CardLink(CardLinkContext.NORMAL))
        }

        this.cardLayoutExtraTopPadding?.let {
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.cardsLayout)
            linearLayout.setPadding(linearLayout.paddingLeft, it, linearLayout.paddingRight, 0)
        }

        this.themeColor?.let {
            requireView().findViewById<ImageView>(R.id.creditCardPlus).setColorFilter(it, PorterDuff.Mode.SRC_IN)
            requireView().findViewById<ImageView>(R.id.debitCardPlus).setColorFilter(it, PorterDuff.Mode.SRC_IN)
        }

        observeEvents()
        sendEvents()
    }

    private fun observeEvents() {
        // A non-null list hides the error and shows the cards layout. An empty list swaps the
        // title and list for the empty layout. A non-empty list also hides the loading dots.
        viewModel.cards.observe(viewLifecycleOwner, Observer {
            it?.let {
                requireView().findViewById<View>(R.id.errorState).gone()
                adapter.setItems(it)
                requireView().findViewById<LinearLayout>(R.id.cardsLayout).visible()
                if (it.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.accountsTitle).gone()
                    requireView().findViewById<RecyclerView>(R.id.cardListRecyclerView).gone()
                    requireView().findViewById<LinearLayout>(R.id.cardsEmptyLayout).visible()
                } else {
                    requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).gone()
                    requireView().findViewById<TextView>(R.id.accountsTitle).visible()
                    requireView().findViewById<RecyclerView>(R.id.cardListRecyclerView).visible()
                    requireView().findViewById<LinearLayout>(R.id.cardsEmptyLayout).gone()
                }
            }
        })
        viewModel.fullScreenLoading.observe(viewLifecycleOwner, Observer<Boolean> {
            it?.let { loading ->
                activity?.let {
                    // The TAG is passed along with each loading flag. Updates are skipped while
                    // the fragment has no activity.
                    loadingDialogUtil.updateLoading(loading, it, TAG)
                }
            }
        })
        viewModel.dotsLoading.observe(viewLifecycleOwner, Observer<Boolean> {
            it?.let {
                if (it) {
                    requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).visible()
                    requireView().findViewById<LinearLayout>(R.id.cardsLayout).gone()
                    requireView().findViewById<View>(R.id.errorState).gone()
                    requireView().findViewById<LinearLayout>(R.id.cardsEmptyLayout).gone()
                } else {
                    requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).gone()
                }
            }
        })
        // Runs for both true and false values. Each value is forwarded to the host callback, and
        // the error-to-dots swap happens whenever the error view is visible.
        viewModel.pullToRefreshLoading.observe(viewLifecycleOwner, Observer<Boolean> { isLoading ->
            isLoading?.let {
                refreshCallback?.updateIsRefreshing(it)
                // If the error state view is visible & we also do a pull-to-refresh, switch the error
                // state view with the loading dots.
                if (requireView().findViewById<View>(R.id.errorState).visibility == View.VISIBLE) {
                    requireView().findViewById<View>(R.id.errorState).gone()
                    requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).visible()
                    requireView().findViewById<LinearLayout>(R.id.cardsEmptyLayout).gone()
                }
            }
        })
        // A non-null error hides the dots and the cards layout and shows the error view. The retry
        // button wired in sendEvents leaves this state through viewModel.retry().
        viewModel.fullScreenError.observe(viewLifecycleOwner, Observer<Throwable?> {
            it?.let {
                requireView().findViewById<BouncingDotsView>(R.id.bouncingDots).gone()
                requireView().findViewById<View>(R.id.errorState).visible()
                requireView().findViewById<LinearLayout>(R.id.cardsLayout).gone()
            }
        })
        // Delink and nickname failures use the same modal path rather than the full-screen error
        // view.
        viewModel.delinkModalError.observe(viewLifecycleOwner, Observer<Throwable?> {
            it?.let {
                showError(it)
            }
        })
        viewModel.setCardNameModalError.observe(viewLifecycleOwner, Observer<Throwable?> {
            it?.let {
                showError(it)
            }
        })
    }

    private fun showError(error: Throwable) {
        // Falls back to an empty message when the fragment has no context or ErrorHelper returns
        // null.
        val errorMessage = context?.let {
            ErrorHelper.getErrorMessage(it, error) ?: ""
        } ?: ""

        val primaryButtonString = getString(R.string.dosh_ok)
        val errorAlertData = ErrorAlertData(
            true,
            null,
            errorMessage,
            R.drawable.dosh_alert_octagon,
            null,
            primaryButtonString,
            null
        )

        Voyage.instance?.setSailTo(Destination.ErrorModal(errorAlertData))
        // Called right after requesting the modal, so the view model learns the error has been
        // handed off.
        viewModel.errorModalHandled()
    }

    private fun sendEvents() {
        requireView().findViewById<TextView>(R.id.errorRetryButton).setOnClickListener {
            viewModel.retry()
        }
    }

    private fun formatDialogMessage(messageContent: String, card: Card): StringBuilder {
        val message = StringBuilder()
        message.append(messageContent)
        val cardInfo = card.cardNetwork.name  + getString(R.string.dosh_ending_in) + card.last4
        // Adds two line separators, then the card info right-aligned in at least 10 characters,
        // then one more separator. For example, "AB" becomes eight spaces followed by "AB", while
        // longer text is not padded.
        message.append(String.format("%n%n%10s%n", cardInfo))
        return message
    }

    private fun overrideOnBackPressed(decorView: View?) {
        // Back dismisses the remove dialog if it is still showing. The listener returns true for
        // every key, so all key events reaching this decor view count as handled.
        decorView?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (removeCardConfirmationDialog.isShowing) {
                    removeCardConfirmationDialog.dismiss()
                }
            }
            true
        }
    }

    private fun finishConfirmation(dialogBox: DialogInterface?) {
        dialogBox?.dismiss()
    }

    companion object {
        /**
         * Used as the tag passed to LoadingDialogUtil for the full-screen loading dialog.
         */
        val TAG: String = CardsTabFragment::class.java.simpleName
    }
}
