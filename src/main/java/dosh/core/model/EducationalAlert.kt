/*
 * Parcelable content of an educational alert: optional titles and formatted info, up to three
 * buttons, and a list of cards, with a type of PAGINATION or LIST.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EducationalAlert(
    val title: String?,
    val subTitle: String?,
    val type: EducationAlertType,
    val additionalInfo: FormattedText?,
    val leftNavActionButton: ActionButton?,
    val rightNavActionButton: ActionButton?,
    val primaryActionButton: ActionButton?,
    val cards: List<Card>
) : Parcelable {

    /**
     * This nested Card is separate from dosh.core.model.Card; inside this class the name refers to
     * the nested one.
     */
    @Parcelize
    data class Card(val image: Image?, val subtitle: String?, val body: FormattedText?) : Parcelable
}

enum class EducationAlertType { PAGINATION, LIST }
