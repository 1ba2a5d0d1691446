/*
 * Defines the kinds of inline header: a margin, a filter bar, a search bar or a segment bar, each
 * reporting an InlineHeaderScrollEffect. The three bars take the effect as a constructor field
 * that defaults to NONE, so callers can pick another. Margin is a singleton object with no fields,
 * so it answers NONE through a getter. A segment carries only an id and a title.
 */
package dosh.core.model.feed

import android.os.Parcelable
import dosh.core.SectionContentItem
import kotlinx.android.parcel.Parcelize

/**
 * An item pinned above a feed's sections, with how the header reacts to scrolling.
 */
sealed class InlineHeaderItem : Parcelable {
    abstract val scrollEffect: InlineHeaderScrollEffect

    @Parcelize
    object Margin : InlineHeaderItem() {
        override val scrollEffect: InlineHeaderScrollEffect
            get() = InlineHeaderScrollEffect.NONE
    }

    @Parcelize
    data class FilterBar(
        val filterBar: ContentFeedFilterBar,
        override val scrollEffect: InlineHeaderScrollEffect = InlineHeaderScrollEffect.NONE
    ) : InlineHeaderItem()

    @Parcelize
    data class SearchBar(
        val search: SectionContentItem.ContentFeedItemSearch,
        override val scrollEffect: InlineHeaderScrollEffect = InlineHeaderScrollEffect.NONE
    ) : InlineHeaderItem()

    @Parcelize
    data class SegmentBar(
        val segments: List<Segment>,
        override val scrollEffect: InlineHeaderScrollEffect = InlineHeaderScrollEffect.NONE
    ) : InlineHeaderItem() {

        @Parcelize
        data class Segment(val id: String, val title: String) : Parcelable
    }
}

enum class InlineHeaderScrollEffect { SHADOW, FADE, NONE }
