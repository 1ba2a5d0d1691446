/*
 * Handles boost actions after the reducer: both activation actions send the activation id to the
 * repository, and only a failure dispatches anything back, an ActivationFailed plus an error
 * toast. The education action sets a flag in the preferences.
 */
package dosh.core.arch.redux.middleware

import android.app.Application
import com.solsaren.network.threading.RxPoweredByThreadRepository
import com.solsaren.ui.utils.ErrorHelper
import dosh.core.arch.utils.GlobalPreferencesImpl
import dosh.core.model.OfferItemActivationDetails
import dosh.core.model.Toast
import dosh.core.model.ToastTheme
import dosh.core.redux.action.BoostAction
import dosh.core.redux.action.ToastAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Activates offers (the reducer shows them activated at once); a refused activation is undone and
 * told in a toast. Also remembers that the boost education was shown.
 */
class BaseBoostMiddleware(private val repository: RxPoweredByThreadRepository, private val app: Application) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        when (action) {
            is BoostAction.Activation -> activate(action.offerItemActivationDetails)
            is BoostAction.ProductOfferActivation -> activate(action.offerItemActivationDetails)
            is BoostAction.BoostEducationShownAction -> GlobalPreferencesImpl(app).save("user_has_seen_boost_education", true)
        }
    }

    /**
     * A success is ignored; the toast's message is built by ErrorHelper from the error with the
     * application context.
     */
    private fun activate(details: OfferItemActivationDetails) = repository.activateOffer(details.activationId).subscribe({}, {
        // The two actions go through the whole chain in this order, so ActivationFailed is reduced
        // before the toast action.
        dispatch(
            BoostAction.ActivationFailed(details.activationId, it),
            ToastAction.Show(Toast(null, ErrorHelper.getErrorMessage(app, it), TOAST_DURATION_MS, ToastTheme.ERROR))
        )
    })

    private companion object {
        // Passed as the duration of each error toast.
        const val TOAST_DURATION_MS = 3000L
    }
}
