package dosh.core.redux.appstate

import dosh.core.model.Toast

/** Toasts waiting to be shown, first one next. */
data class ErrorAppState(val toastMessages: List<Toast>? = null)
