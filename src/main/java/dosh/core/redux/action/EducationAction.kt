/*
 * An educational alert is requested by its id; AlertLoaded carries the alert and AlertFailed the
 * error.
 */
package dosh.core.redux.action

import dosh.core.model.EducationalAlert
import dosh.core.redux.DoshAction

sealed class EducationAction : DoshAction {
    data class LoadEducationalAlert(val alertId: String) : EducationAction()
    data class AlertLoaded(val alert: EducationalAlert) : EducationAction()
    data class AlertFailed(val error: Throwable) : EducationAction()
}
