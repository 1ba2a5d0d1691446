/*
 * Each of the four edit texts reports text, focus, delete and next-key events to
 * LinkCardViewModel, and the fragment redraws from the view model's uiModel LiveData in render, so
 * the field contents follow the model rather than the other way round. The add-card button submits
 * only a complete form with no request in flight; tokenizeCard hands its nonce or error back to
 * the view model. A link response in the model leads to the success screen, while errors and
 * refused card networks raise one alert at a time, tracked through alertModalCallback.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.alerts.DoshAlertModalFragment
import com.solsaren.poweredby.ui.common.modals.ModalFragment
import com.solsaren.poweredby.ui.utils.UiUtil
import com.solsaren.ui.utils.ErrorHelper
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.cae.analytics.StateAnalyticsService
import dosh.core.model.BasicAlert
import org.greenrobot.eventbus.EventBus

/**
 * The card entry modal: number, expiration, CVV and ZIP fields feed the view model, which keeps
 * the form in the store; a valid form is tokenized through card vaulting and the nonce linked.
 */
open class LinkCardFragment(
    private val viewModelFactory: ViewModelProvider.Factory,
    @Suppress("UNUSED_PARAMETER") eventBus: EventBus,
    @Suppress("UNUSED_PARAMETER") stateAnalyticsService: StateAnalyticsService,
    val cardLinkingAnalyticsService: CardLinkingAnalyticsService
) : ModalFragment() {

    /**
     * Built on first access with the factory passed to the constructor.
     */
    val linkCardViewModel: LinkCardViewModel by createViewModelLazy(
        LinkCardViewModel::class, ViewModelStoreProducer(FragmentOwnerProducer(this)), factoryProducer = { viewModelFactory }
    )

    /**
     * Set while an alert from showError or showRejection is on screen; both return early while it
     * is non-null, so at most one of their alerts shows at a time. The dismiss listeners of the
     * rejection alert and of the non-leaving error alert set it back to null.
     */
    var alertModalCallback: DoshAlertModalFragment.AlertModalCallback? = null

    /**
     * Rebuilt from the current view on every read; a field whose view can't be found, or every
     * field once the view is gone, is left out, so callers get a partial or empty map instead of a
     * crash.
     */
    private val fields: Map<CreditCardField, NonCursorMoveEditText>
        get() = listOf(
            CreditCardField.NUMBER to R.id.cardNumberField,
            CreditCardField.EXPIRATION_DATE to R.id.expirationDateField,
            CreditCardField.CVV to R.id.cvvField,
            CreditCardField.ZIP_CODE to R.id.zipCodeField
        ).mapNotNull { (field, id) -> view?.findViewById<NonCursorMoveEditText>(id)?.let { field to it } }.toMap()

    override fun getContentLayout(): Int = R.layout.dosh_link_card_content

    override fun getTopLeftLabelString(): String = getString(R.string.dosh_cancel)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fields.forEach { (field, editText) -> bindField(field, editText) }
        view.findViewById<View>(R.id.securityInfoButton)?.setOnClickListener(SecurityInfoClickListener(this))
        view.findViewById<LinearLayout>(R.id.lockedAddCardButton)?.setOnClickListener { submit() }

        linkCardViewModel.topLeftLabelLiveData.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.topLeftLabel)?.text = it
            // Recomputed on every label change, so whether the modal can be dismissed follows the
            // view model's current state.
            dismissable = linkCardViewModel.isAllowedToExit()
        }
        linkCardViewModel.formStateLiveData.observe(viewLifecycleOwner) {
            view.findViewById<LinearLayout>(R.id.lockedAddCardButton)?.isEnabled = it == CreditCardFormState.SHOW_SUBMIT
        }
        linkCardViewModel.uiModelLiveData.observe(viewLifecycleOwner) { render(it) }
        linkCardViewModel.fetchCardLinkConfiguration()
        linkCardViewModel.hasBeenSeen()

        // The pre-draw listener works on the linkCardLayout container, or on the root view when
        // that id is absent.
        val content = view.findViewById<View>(R.id.linkCardLayout) ?: view
        view.viewTreeObserver.addOnPreDrawListener(MaxTermsHeightPreDrawListener(view, false, this, content))
    }

    override fun onDestroyView() {
        // Runs before super, while the activity is still available to requireActivity.
        UiUtil.hideKeyboard(requireActivity())
        super.onDestroyView()
    }

    /**
     * The field that has the focus in the model, if its view exists.
     */
    fun getFocusedField(uiModel: LinkCardUIModel?): NonCursorMoveEditText? =
        uiModel?.focusedField?.let { field -> view?.let { fields[field] } }

    /**
     * Targets the field the current model focuses; getFocusedField gives null when there is no
     * model, no focused field or no view.
     */
    fun showKeyboardIfHidden() {
        if (!keyboardVisible) {
            UiUtil.showKeyboard(getFocusedField(linkCardViewModel.uiModelLiveData.value))
        }
    }

    /**
     * Connects one field to the view model: each text change, focus gain, delete key press and
     * next action is passed on with that field's identity.
     */
    private fun bindField(field: CreditCardField, editText: NonCursorMoveEditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is sent as an empty string.
                val text = s?.toString().orEmpty()
                when (field) {
                    CreditCardField.NUMBER -> linkCardViewModel.onNumberChanged(text)
                    CreditCardField.EXPIRATION_DATE -> linkCardViewModel.onExpirationDateChanged(text)
                    CreditCardField.CVV -> linkCardViewModel.onCVVChanged(text)
                    CreditCardField.ZIP_CODE -> linkCardViewModel.onZipCodeChanged(text)
                }
            }
        })
        editText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) linkCardViewModel.onFocusGained(field) }
        // The key listener runs before the field handles the key, so on a delete the view model
        // receives the text as it was before the character is removed; returning false lets the
        // field still delete it.
        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                linkCardViewModel.onDeleteClicked(editText.text?.toString().orEmpty())
            }
            false
        }
        // Returns true, consuming the action, only for IME_ACTION_NEXT when onNextFieldClicked
        // returns false; in every other case the editor's default handling goes on.
        editText.setOnEditorActionListener { _, actionId, _ ->
            actionId == EditorInfo.IME_ACTION_NEXT && !linkCardViewModel.onNextFieldClicked()
        }
    }

    private fun render(uiModel: LinkCardUIModel) {
        val cardInfo = uiModel.cardInfo
        // The number field shows the model's displayNumber, the other three the raw card info
        // values.
        val texts = mapOf(
            CreditCardField.NUMBER to uiModel.displayNumber,
            CreditCardField.EXPIRATION_DATE to cardInfo.expDate,
            CreditCardField.CVV to cardInfo.cvv,
            CreditCardField.ZIP_CODE to cardInfo.zipCode
        )
        fields.forEach { (field, editText) ->
            val text = texts.getValue(field)
            // setText would fire afterTextChanged and send the same text back to the view model,
            // so the write is skipped when the field already shows that text.
            if (editText.text?.toString() != text) editText.setText(text)
            // Focus follows the model, but requestFocus is skipped when the field already has it,
            // so focus listeners don't fire again.
            if (field == uiModel.focusedField && !editText.hasFocus()) editText.requestFocus()
        }
        // The activated state carries each error flag to the field's state-based styling; CVV and
        // ZIP have no error flag here.
        fields[CreditCardField.NUMBER]?.isActivated = uiModel.hasNumberError
        fields[CreditCardField.EXPIRATION_DATE]?.isActivated = uiModel.hasExpirationError
        // Only dims the button while loading; it stays clickable, and submit itself ignores taps
        // during loading.
        view?.findViewById<LinearLayout>(R.id.lockedAddCardButton)?.alpha = if (uiModel.loading) 0.5f else 1f

        // On a link response the view model is told, the app state reset, then the success screen
        // opened; for network VISA and last4 1234 the subtitle is "VISA", then the dosh_ending_in
        // string, then "1234".
        uiModel.linkCardResponse?.let { response ->
            linkCardViewModel.onCardLinked(requireActivity())
            val card = response.card
            linkCardViewModel.resetAppState()
            Voyage.instance?.setSailTo(
                Destination.CardLinkSuccess(
                    LinkCardSuccessData(
                        getString(R.string.dosh_link_card_success_title),
                        card.cardNetwork.name + getString(R.string.dosh_ending_in) + card.last4,
                        getString(R.string.dosh_link_card_add_another)
                    )
                )
            )
        }
        // A general error keeps the user on the form, while a failed card-link configuration fetch
        // leaves the screen when its alert closes.
        uiModel.error?.let { showError(it, leave = false) }
        uiModel.cardLinkConfigurationError?.let { showError(it, leave = true) }
        // Called on every render with an invalid card type; showRejection's own checks keep it to
        // one alert.
        if (!uiModel.isValidCardType) showRejection(uiModel)
    }

    /**
     * A number of a network the server's card-link configuration refuses: its alert, once.
     */
    private fun showRejection(uiModel: LinkCardUIModel) {
        // Nothing happens unless the model carries a BasicAlert, and nothing while another alert
        // is up, so a repeated render neither tracks the rejection again nor stacks a second
        // alert.
        val alert = uiModel.rejectionAlert as? BasicAlert ?: return
        if (alertModalCallback != null) return
        linkCardViewModel.track(uiModel.rejectionAnalytics)
        alertModalCallback = DoshAlertModalFragment.Builder().setTitle(alert.title).setMessage(alert.body)
            .setPrimaryButton(alert.button).setDismissListener { alertModalCallback = null }.show(requireActivity())
    }

    /**
     * Ignores taps with no model yet, with card info that fails isAllCardInfoValid, or while a
     * request is loading.
     */
    private fun submit() {
        val uiModel = linkCardViewModel.uiModelLiveData.value ?: return
        if (!LinkCardViewModel.isAllCardInfoValid(uiModel) || uiModel.loading) return
        // The view model hears of the submission before tokenization starts; the success callback
        // passes the nonce on for linking and the failure callback passes the error.
        linkCardViewModel.onSubmitButtonClicked()
        linkCardViewModel.tokenizeCard(
            this,
            uiModel.cardInfo,
            { nonce -> linkCardViewModel.onCardSubmitted(nonce) },
            { error -> linkCardViewModel.onCardTokenizationError(error) }
        )
    }

    /**
     * Shows the error once; closing it either leaves the screen (no configuration, no linking) or
     * returns to the form.
     */
    private fun showError(error: Throwable, leave: Boolean) {
        // Without an attached activity no alert can be built, so the error is dropped.
        val activity = activity ?: return
        if (alertModalCallback != null) return
        val builder = DoshAlertModalFragment.Builder()
            .setImageRes(R.drawable.dosh_alert_octagon)
            .setTitle(getString(R.string.dosh_error))
            .setMessage(ErrorHelper.getErrorMessage(activity, error))
            .setPrimaryButton(getString(R.string.dosh_ok))
        // Leaving: dismissal goes to AlertDismissAction with the activity, this fragment and the
        // error.
        if (leave) {
            builder.setDismissListener(AlertDismissAction(activity, this, error))
        } else {
            // Staying: the app state is reset as the alert appears, and dismissing only clears
            // alertModalCallback so a later error can show.
            linkCardViewModel.resetAppState()
            builder.setDismissListener { alertModalCallback = null }
        }
        alertModalCallback = builder.show(activity)
    }
}
