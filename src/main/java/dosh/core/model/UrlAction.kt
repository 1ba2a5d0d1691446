package dosh.core.model

import android.net.Uri
import android.os.Parcelable
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.feed.Analytic
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UrlAction(val deepLinkAction: DeepLinkAction, val analytics: UrlActionAnalytics?) : Parcelable

@Parcelize
data class UrlActionAnalytics(val eventName: String, val props: List<Analytic>) : Parcelable

/**
 * The action's original link with its scheme replaced by `poweredbydosh`; null when the action
 * carries no link.
 */
val UrlAction.uriWithPoweredByDoshScheme: String?
    get() = deepLinkAction.rawAction.takeIf { it.isNotBlank() }
        ?.let { Uri.parse(it).buildUpon().scheme("poweredbydosh").build().toString() }
