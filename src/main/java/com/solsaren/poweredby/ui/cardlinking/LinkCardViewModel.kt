/*
 * Runs a card-entry form from a redux store. Each new store state is mapped into a LinkCardUIModel
 * that the view observes through LiveData. The view's field edits, focus changes and button taps
 * become dispatched actions, but only when they differ from what the model already holds.
 * formStateLiveData switches between editing and showing the submit button according to the
 * model's validity flags. topLeftLabelLiveData carries the cancel or skip label used during
 * sign-up onboarding. The store subscription is made in init, so states start arriving as soon as
 * the instance exists.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.app.Application

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

import com.solsaren.poweredby.R

import dosh.cae.CAEAnalyticsService
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.core.arch.redux.translator.FeatureTranslator
import dosh.core.arch.redux.translator.LinkCardTranslator
import dosh.core.arch.redux.translator.TravelTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.extensions.update
import dosh.core.model.UrlActionAnalytics
import dosh.core.redux.action.CVVChanged
import dosh.core.redux.action.CardTokenizationError
import dosh.core.redux.action.ExpirationDateChange
import dosh.core.redux.action.FetchCardLinkConfiguration
import dosh.core.redux.action.LinkCard
import dosh.core.redux.action.NumberChanged
import dosh.core.redux.action.OnSubmitButtonClicked
import dosh.core.redux.action.ResetAppState
import dosh.core.redux.action.UrlAnalyticsAction
import dosh.core.redux.action.ZipCodeChanged
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.LinkCardAppState

import javax.inject.Inject

import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

open class LinkCardViewModel @Inject constructor(
    application: Application,
    private val store: StoreType<out BaseAppState>,
    private val globalPreferences: IGlobalPreferences,
    val cardLinkingAnalyticsService: CardLinkingAnalyticsService,
    caeAnalyticsService: CAEAnalyticsService,
    val featuresTranslator: FeatureTranslator,
    val linkCardTranslator: LinkCardTranslator,
    val travelTranslator: TravelTranslator,
) : CardVaultingViewModel(store, caeAnalyticsService, application, linkCardTranslator), StoreSubscriber<BaseAppState> {
    /**
     * Turns store state plus the previous UI model into the next one, and picks the back and next
     * fields for focus moves.
     */
    private val linkCardUIMapper = LinkCardUIMapper(cardLinkingAnalyticsService)

    val uiModelLiveData = MutableLiveData<LinkCardUIModel>()
    val formStateLiveData = MutableLiveData<CreditCardFormState>()
    val topLeftLabelLiveData = MutableLiveData<String>()

    /**
     * Makes addCardEntryStarted fire once per view model instance, on the first number callback,
     * even when that callback's NumberChanged dispatch is filtered out.
     */
    private var firstNumberEntered = false

    init {
        (store as StoreType<BaseAppState>).subscribe(this)
        uiModelLiveData.value = LinkCardUIModel()
        formStateLiveData.value = CreditCardFormState.EDIT_CARD_DETAILS
    }

    /**
     * The translators are read with store.state rather than the state parameter. The label is only
     * recomputed for a just-signed-up user with onboarding card link enabled and no pending travel
     * search; otherwise it keeps its last value.
     */
    override fun newState(state: BaseAppState) {
        super.newState(state)
        updateUIModel(linkCardTranslator.getLinkCardAppState(store.state))

        val onboardingCardLinkEnabled = featuresTranslator.getFeatureAppState(store.state)?.cardLinkRegistration?.enabled
        val justSignedUp = linkCardTranslator.getHasUserSignedUp(store.state) ?: false
        val isTravelSearch = travelTranslator.isPendingTravelSearch(store.state) ?: false

        if (onboardingCardLinkEnabled == true && justSignedUp && !isTravelSearch) {
            val registrationVariables = featuresTranslator.getFeatureAppState(store.state)
                ?.cardLinkRegistration?.variables as? LinkedHashMap<*, *>
            val shouldShowSkipButton = registrationVariables?.get("skip_button") as? Boolean
            val hasSeenCardLinkFeature = globalPreferences.get("card_link_experiment", false)
            // For example, a missing skip_button gives cancel, true with the experiment not yet
            // seen gives skip, and false with it not seen gives an empty string, which
            // isAllowedToExit treats as not allowed.
            val newText = when {
                shouldShowSkipButton == null -> getApplication<Application>().getString(R.string.dosh_cancel)
                hasSeenCardLinkFeature -> getApplication<Application>().getString(R.string.dosh_cancel)
                shouldShowSkipButton && !hasSeenCardLinkFeature -> getApplication<Application>().getString(R.string.dosh_skip)
                else -> ""
            }
            topLeftLabelLiveData.update(newText)
        }
    }

    /**
     * Submit is offered only when the card info actually changed and every check passes. Because
     * of this, a repeated identical state doesn't reopen submit after onFocusGained has switched
     * the form back to editing. The form state is set before the model is published, and the
     * card-type reset comes last.
     */
    private fun updateUIModel(state: LinkCardAppState?) {
        val previousUiModel = uiModelLiveData.value
        val newUiModel = linkCardUIMapper.mapToUIModel(state, previousUiModel)

        if (previousUiModel?.cardInfo != newUiModel.cardInfo && isAllCardInfoValid(newUiModel)) {
            formStateLiveData.update(CreditCardFormState.SHOW_SUBMIT)
        }
        uiModelLiveData.update(newUiModel)
        resetAppStateIfInvalidCardType(newUiModel)
    }

    /**
     * A model flagged with an unsupported card type clears the card-link state by dispatching
     * ResetAppState.
     */
    fun resetAppStateIfInvalidCardType(uiModel: LinkCardUIModel) {
        if (!uiModel.isValidCardType) {
            store.dispatch(ResetAppState())
        }
    }

    /**
     * Focus is kept only in the local UI model and is never sent to the store.
     */
    private fun changeFocusedField(field: CreditCardField) {
        uiModelLiveData.update(linkCardUIMapper.selectField(field, uiModelLiveData.value))
    }

    /**
     * The focus and equality checks drop callbacks from unfocused fields and text that matches the
     * model, such as when the view is filled from the model itself.
     */
    fun onNumberChanged(number: String) {
        uiModelLiveData.value?.let {
            if (!firstNumberEntered) {
                firstNumberEntered = true
                cardLinkingAnalyticsService.addCardEntryStarted()
            }
            if (it.focusedField == CreditCardField.NUMBER && number != it.cardInfo.number) {
                store.dispatch(NumberChanged(number))
            }
        }
    }

    fun onExpirationDateChanged(expiration: String) {
        uiModelLiveData.value?.let {
            if (it.focusedField == CreditCardField.EXPIRATION_DATE && expiration != it.cardInfo.expDate) {
                store.dispatch(ExpirationDateChange(expiration))
            }
        }
    }

    fun onCVVChanged(cvv: String) {
        uiModelLiveData.value?.let {
            if (it.focusedField == CreditCardField.CVV && cvv != it.cardInfo.cvv) {
                store.dispatch(CVVChanged(cvv))
            }
        }
    }

    fun onZipCodeChanged(zipCode: String) {
        uiModelLiveData.value?.let {
            if (it.focusedField == CreditCardField.ZIP_CODE && zipCode != it.cardInfo.zipCode) {
                store.dispatch(ZipCodeChanged(zipCode))
            }
        }
    }

    /**
     * value is the field's current text. Only a delete on an already empty field moves focus back
     * to the field the mapper gives as the previous one.
     */
    fun onDeleteClicked(value: String) {
        uiModelLiveData.value?.let {
            if (value.isEmpty()) {
                changeFocusedField(linkCardUIMapper.getBackField(it.focusedField))
            }
        }
    }

    /**
     * Touching any field while submit is shown returns the form to editing, even when the touched
     * field already had focus.
     */
    fun onFocusGained(field: CreditCardField) {
        uiModelLiveData.value?.let {
            if (field != it.focusedField) {
                changeFocusedField(field)
            }
            if (formStateLiveData.value == CreditCardFormState.SHOW_SUBMIT) {
                formStateLiveData.update(CreditCardFormState.EDIT_CARD_DETAILS)
            }
        }
    }

    fun fetchCardLinkConfiguration() {
        store.dispatch(FetchCardLinkConfiguration)
    }

    /**
     * The form state is reset here directly, because ResetAppState alone does not touch
     * formStateLiveData.
     */
    fun resetAppState() {
        formStateLiveData.update(CreditCardFormState.EDIT_CARD_DETAILS)
        store.dispatch(ResetAppState())
    }

    fun onCardSubmitted(cardNonce: String) {
        store.dispatch(LinkCard(cardNonce))
    }

    fun onCardTokenizationError(e: Exception?) {
        store.dispatch(CardTokenizationError(e))
    }

    fun onSubmitButtonClicked() {
        store.dispatch(OnSubmitButtonClicked())
    }

    /**
     * Empty hooks for subclasses to override.
     */
    open fun onCardLinked(activity: FragmentActivity) {}

    open fun infoMessageShown() {}

    /**
     * If all info is valid, focus jumps from number or CVV to expiration date, submit is shown and
     * the result is true. If only the current field is valid, focus moves to the next invalid
     * field if there is one and the result is false. If the current field is invalid, focus stays
     * and the result is true. With no model the result is false.
     */
    fun onNextFieldClicked(): Boolean {
        return uiModelLiveData.value?.let { uiModel ->
            if (isAllCardInfoValid(uiModel)) {
                if (uiModel.focusedField == CreditCardField.NUMBER ||
                        uiModel.focusedField == CreditCardField.CVV) {
                    changeFocusedField(CreditCardField.EXPIRATION_DATE)
                }
                formStateLiveData.update(CreditCardFormState.SHOW_SUBMIT)
                true
            } else if (isCurrentFieldValid(uiModel)) {
                linkCardUIMapper.findNextInvalidField(uiModel)?.let { nextField ->
                    changeFocusedField(nextField)
                }
                false
            } else {
                true
            }
        } ?: false
    }

    /**
     * Stores the same preference key that newState reads, so later label computations yield cancel
     * instead of skip or empty.
     */
    fun hasBeenSeen() {
        val flagOn = featuresTranslator.getFeatureAppState(store.state)?.cardLinkRegistration?.enabled == true
        val showingLinkCardOnboarding = flagOn && linkCardTranslator.getHasUserSignedUp(store.state) == true
        if (showingLinkCardOnboarding) {
            globalPreferences.save("card_link_experiment", true)
        }
    }

    fun track(analytics: UrlActionAnalytics?) {
        analytics?.let {
            store.dispatch(UrlAnalyticsAction.Track(it))
        }
    }

    /**
     * An empty label comes only from the skip_button-false case. A label that was never set counts
     * as allowed.
     */
    fun isAllowedToExit(): Boolean {
        return topLeftLabelLiveData.value != ""
    }

    companion object {
        @VisibleForTesting
        fun isAllCardInfoValid(uiModel: LinkCardUIModel): Boolean =
            uiModel.validNumber &&
                    uiModel.isValidCardType &&
                    uiModel.validExpirationDate &&
                    uiModel.validCVV &&
                    uiModel.validZipCode

        /**
         * Any focused field outside the four card fields counts as valid.
         */
        @VisibleForTesting
        fun isCurrentFieldValid(uiModel: LinkCardUIModel): Boolean {
            return when (uiModel.focusedField) {
                CreditCardField.NUMBER -> uiModel.validNumber
                CreditCardField.EXPIRATION_DATE -> uiModel.validExpirationDate
                CreditCardField.CVV -> uiModel.validCVV
                CreditCardField.ZIP_CODE -> uiModel.validZipCode
                else -> true
            }
        }
    }
}
