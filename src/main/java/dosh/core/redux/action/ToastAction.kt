package dosh.core.redux.action

import dosh.core.model.Toast
import dosh.core.redux.DoshAction

sealed class ToastAction : DoshAction {
    /** Queues [toast] after the ones not shown yet. */
    data class Show(val toast: Toast) : ToastAction()
    object ToastDisplayed : ToastAction()
}
