/*
 * Describes a feed's filter bar. Each selector groups options picked singly or several at once,
 * and each option carries its own isSelected flag. selectedOptions lists the current picks by
 * option id together with their selector id.
 */
package dosh.core.model.feed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ContentFeedFilterBar(
    val title: String,
    val showByOptions: List<Selector>,
    val selectedOptions: List<SelectedOption>?
) : Parcelable {

    @Parcelize
    data class Selector(val id: String, val title: String, val mode: Mode, val options: List<Option>) : Parcelable {
        enum class Mode { SINGLE, MULTIPLE }

        @Parcelize
        data class Option(val id: String, val title: String, val isSelected: Boolean) : Parcelable
    }

    @Parcelize
    data class SelectedOption(val id: String, val selectorId: String, val title: String) : Parcelable
}
