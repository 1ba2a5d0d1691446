/*
 * The loaded educational alert or its error, both null by default.
 */
package dosh.core.redux.appstate

import dosh.core.model.EducationalAlert

data class EducationAppState(val alert: EducationalAlert? = null, val error: Throwable? = null)
