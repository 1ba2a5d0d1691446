/*
 * Feeds an educational alert screen from a redux store. The view model subscribes on creation and
 * unsubscribes when cleared. On each store change it reads the education state and publishes
 * either a UI model built from the alert or a one-shot error event built from the failure.
 * fetchAlertFor resets both outputs, dispatches the load action and records an analytics event.
 */
package com.solsaren.poweredby.ui.programeducation

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.modals.ErrorAlertData
import com.solsaren.poweredby.ui.onboarding.education.EducationalAlertUiModel
import com.solsaren.poweredby.ui.program_education.EducationAlertListContentAdapter.ProgramEducationContentItem
import com.solsaren.poweredby.ui.utils.SingleLiveEvent
import com.solsaren.ui.utils.ErrorHelper

import dosh.cae.CAEAnalyticsService
import dosh.core.arch.redux.translator.EducationTranslator
import dosh.core.extensions.update
import dosh.core.model.EducationalAlert
import dosh.core.redux.action.EducationAction
import dosh.core.redux.appstate.BaseAppState

import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class ProgramEducationViewModel(
    application: Application,
    private val store: StoreType<out BaseAppState>,
    private val educationTranslator: EducationTranslator,
    private val caeAnalyticsService: CAEAnalyticsService
) : AndroidViewModel(application), StoreSubscriber<BaseAppState> {

    val uiModel = MutableLiveData<EducationalAlertUiModel>()
    val errorData = SingleLiveEvent<ErrorAlertData>()

    init {
        // The store is declared with an out-projected state type, so subscribe cannot be called
        // without this cast to the invariant type.
        @Suppress("UNCHECKED_CAST")
        (store as StoreType<BaseAppState>).subscribe(this)
    }

    override fun onCleared() {
        @Suppress("UNCHECKED_CAST")
        (store as StoreType<BaseAppState>).unsubscribe(this)
        super.onCleared()
    }

    override fun newState(state: BaseAppState) {
        val educationAppState = educationTranslator.getEducationAppState(store.state)
        educationAppState?.let {
            val alert = it.alert
            val errorAlert = it.error
            // An alert wins over an error when both are set. When neither is set, nothing is
            // published.
            when {
                alert != null -> {
                    val model = buildUiModelFrom(alert)
                    uiModel.update(model)
                }
                errorAlert != null -> {
                    val error = buildErrorDataFrom(errorAlert)
                    errorData.update(error)
                }
            }

        }
    }

    fun fetchAlertFor(alertId: String) {
        // The store still holds the previous alert or its error, published before this fetch.
        uiModel.value = null
        errorData.value = null
        store.dispatch(EducationAction.LoadEducationalAlert(alertId))
        caeAnalyticsService.trackEducationalAlert()
    }

    private fun buildUiModelFrom(safeAlert: EducationalAlert): EducationalAlertUiModel {

        safeAlert.let {

            val leftNavActionButton = it.leftNavActionButton
            val primaryActionButton = it.primaryActionButton
            val title = it.title
            val subTitle = it.subTitle

            // Each card's subtitle becomes the row title and its body becomes the row description.
            // The card's image is passed through unchanged.
            val alertListContent = it.cards.map { card ->
                ProgramEducationContentItem(
                    card.image,
                    card.subtitle,
                    card.body
                )
            }

            // No button titles are supplied, and the second constructor argument is always null
            // here.
            val buttonTitles = emptyList<String>()

            val type = it.type
            val additionalInfo = safeAlert.additionalInfo

            // The arguments are positional, so their order must match the EducationalAlertUiModel
            // constructor.
            return EducationalAlertUiModel(
                leftNavActionButton,
                null,
                primaryActionButton ,
                title,
                subTitle,
                alertListContent,
                buttonTitles,
                type,
                additionalInfo
            )

        }
    }

    private fun buildErrorDataFrom(error: Throwable): ErrorAlertData {

        // The application context is used so that no Activity reference is held by the view model.
        val context = getApplication<Application>()

        val message: String =  ErrorHelper.getErrorMessage(context, error)
        val primaryButtonText: String =  context.resources.getString(R.string.dosh_ok)
        val imageId: Int =  R.drawable.dosh_alert_octagon

        // The resolved error text is shown as the title while message stays null. The dialog can
        // be dismissed and offers a single OK button with the octagon icon.
        return ErrorAlertData(
            cancelable = true,
            message = null,
            title = message,
            imageResId = imageId,
            primaryButtonText = primaryButtonText,
            secondaryButtonText = null
        )
    }

}
