/*
 * Turns the education part of a ReKotlin store into what the alert screen shows. The view model
 * subscribes when it is created, and each new state becomes either a UI model or error data posted
 * to observable events. fetchAlertFor clears the old outputs and page index before it dispatches
 * the load, so the result comes back through newState. Page changes record the selected card and
 * recompute whether the content pager is visible. The three click handlers read the current alert
 * from the store, navigate to the tapped button's deep link and then dismiss.
 */
package com.solsaren.poweredby.ui.onboarding.education

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.modals.ErrorAlertData
import com.solsaren.poweredby.ui.program_education.EducationAlertListContentAdapter.ProgramEducationContentItem
import com.solsaren.poweredby.ui.utils.SingleLiveEvent
import com.solsaren.ui.utils.ErrorHelper
import dosh.cae.CAEAnalyticsService
import dosh.core.arch.redux.translator.EducationTranslator
import dosh.core.deeplink.DeepLinkAction
import dosh.core.extensions.update
import dosh.core.model.ActionButton
import dosh.core.model.EducationAlertType
import dosh.core.model.EducationalAlert
import dosh.core.redux.action.EducationAction
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.EducationAppState
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType
import javax.inject.Inject

class EducationalAlertViewModel @Inject constructor(
    application: Application,
    private val store: StoreType<out BaseAppState>,
    private val educationTranslator: EducationTranslator,
    private val caeAnalyticsService: CAEAnalyticsService
) : AndroidViewModel(application), StoreSubscriber<BaseAppState> {

    /**
     * True when the card at currentPageSelected has an image. newState sets it only for PAGINATION
     * alerts, but every page change recomputes it.
     */
    val showContentPager = SingleLiveEvent<Boolean>()
    val uiModel = SingleLiveEvent<EducationalAlertUiModel>()
    val errorData = SingleLiveEvent<ErrorAlertData>()
    /**
     * Index into uiModel.alertListContent. It is reset to 0 on each fetch so a new alert starts at
     * its first card.
     */
    private var currentPageSelected = 0

    init {
        // Subscribing in init means newState runs at once with whatever the store already holds.
        store.subscribe(this)
    }

    override fun onCleared() {
        // Without this the store would keep a reference to the cleared view model and keep calling
        // newState.
        store.unsubscribe(this)
        super.onCleared()
    }

    override fun newState(state: BaseAppState) {
        // Nothing is posted when the translator finds no education state, or when both alert and
        // error are null. An alert always takes precedence over an error.
        educationTranslator.getEducationAppState(store.state)?.let { educationAppState ->
            val alert = educationAppState.alert
            val error = educationAppState.error
            if (alert != null) {
                // Alerts with any unhandled deep link action are shown as an error instead
                if (alert.leftNavActionButton?.action?.deepLinkAction !is DeepLinkAction.NotHandled &&
                    alert.primaryActionButton?.action?.deepLinkAction !is DeepLinkAction.NotHandled &&
                    alert.rightNavActionButton?.action?.deepLinkAction !is DeepLinkAction.NotHandled
                ) {

                    val model = buildUiModelFrom(alert)

                    // For a paginated alert, visibility is set before the model is posted. After a
                    // fetch it reflects card 0.
                    if (alert.type == EducationAlertType.PAGINATION) {
                        updateContentVisibility(model)
                    }

                    uiModel.update(model)
                } else {
                    // A bare Throwable carries no message, so the displayed text is whatever
                    // ErrorHelper returns for it.
                    errorData.update(buildErrorDataFrom(Throwable()))
                }
            } else if (error != null) {
                errorData.update(buildErrorDataFrom(error))
            }
        }
    }

    fun fetchAlertFor(alertId: String) {
        // The store still holds the previous alert or its error, published when this subscribed.
        uiModel.value = null
        errorData.value = null
        currentPageSelected = 0
        // The load result does not come back from this call. It arrives later through newState.
        store.dispatch(EducationAction.LoadEducationalAlert(alertId))
        caeAnalyticsService.trackEducationalAlert()
    }

    fun onPageSelected(alertId: String, position: Int) {
        caeAnalyticsService.trackNewEducationalAlertPage(alertId, position)
        currentPageSelected = position
        // Before the new alert's model is posted, the value is null and visibility is left
        // unchanged.
        uiModel.value?.let { updateContentVisibility(it) }
    }

    private fun updateContentVisibility(uiModel: EducationalAlertUiModel) {
        // For example, with cards [image, no image] and position 1, the pager is hidden. The
        // position must be a valid card index.
        showContentPager.value = uiModel.alertListContent[currentPageSelected].image != null
    }

    fun onLeftNavActionClick(
        voyage: Voyage? = Voyage.getInstance(),
        dismiss: () -> Unit
    ) {
        // If there is no alert or no left button, neither navigation nor dismiss runs.
        educationTranslator.getEducationAppState(store.state)?.let { educationAppState ->
            educationAppState.alert?.leftNavActionButton?.let { handle(it, dismiss, voyage) }
        }
    }

    fun onRightNavActionClick(
        voyage: Voyage? = Voyage.getInstance(),
        dismiss: () -> Unit
    ) {
        educationTranslator.getEducationAppState(store.state)?.let { educationAppState ->
            educationAppState.alert?.rightNavActionButton?.let { handle(it, dismiss, voyage) }
        }
    }

    fun onPrimaryActionClick(
        voyage: Voyage? = Voyage.getInstance(),
        dismiss: () -> Unit
    ) {
        educationTranslator.getEducationAppState(store.state)?.let { educationAppState ->
            educationAppState.alert?.primaryActionButton?.let { handle(it, dismiss, voyage) }
        }
    }

    /**
     * Builds one button title per card. For example, three cards with primary title "Got it" give
     * [dosh_next, dosh_next, "Got it"]. With zero cards, repeat(-1) adds nothing. With no primary
     * title, the list has one fewer entry than there are cards.
     */
    private fun buildUiModelFrom(safeAlert: EducationalAlert): EducationalAlertUiModel {
        val buttonTitles = mutableListOf<String>()
        val resources = getApplication<Application>().resources
        repeat(safeAlert.cards.size - 1) {
            buttonTitles.add(resources.getString(R.string.dosh_next))
        }
        safeAlert.primaryActionButton?.title?.let {
            buttonTitles.add(it)
        }
        return EducationalAlertUiModel(
            leftNavActionButton = safeAlert.leftNavActionButton,
            rightNavActionButton = safeAlert.rightNavActionButton,
            primaryNavActionButton = safeAlert.primaryActionButton,
            title = safeAlert.title,
            subTitle = safeAlert.subTitle,
            alertListContent = safeAlert.cards.map { card -> ProgramEducationContentItem(card.image, card.subtitle, card.body) },
            buttonTitles = buttonTitles,
            type = safeAlert.type,
            additionalInfo = safeAlert.additionalInfo
        )
    }

    private fun buildErrorDataFrom(error: Throwable): ErrorAlertData {
        val context = getApplication<Application>()
        val errorMessage = ErrorHelper.getErrorMessage(context, error)
        val primaryBtnText: String = context.resources.getString(R.string.dosh_ok)
        // The message, the octagon icon and the OK label are the only values filled in here.
        return ErrorAlertData(
            true,
            null,
            errorMessage,
            R.drawable.dosh_alert_octagon,
            null,
            primaryBtnText,
            null
        )
    }

    private fun handle(
        actionButton: ActionButton,
        dismiss: () -> Unit,
        voyage: Voyage?
    ) {
        // With a null voyage, no navigation happens but the alert is still dismissed.
        voyage?.setSailTo(Destination.DeepLink(actionButton.action))
        dismiss()
    }
}
