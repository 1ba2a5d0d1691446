/*
 * Three parcelable variants share one abstract shape: a header and its content. Only Timed adds a
 * field, a nullable expiration. The derived flags read style or content on every access, so they
 * always reflect the instance they are called on. Layout, Style and Content are nested value types
 * shared by all variants.
 */
package dosh.core.model

import android.os.Parcelable
import dosh.core.SectionContentItem
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.ContentFeedSectionPill
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

/**
 * A section of a feed: a header (title, pill, button, ...) over its items, laid out as [style]
 * says. A [Timed] section ends at its expiration.
 */
sealed class Section : Parcelable {
    abstract val id: String
    abstract val title: String?
    abstract val description: String?
    abstract val pill: ContentFeedSectionPill?
    abstract val actionButton: ActionButton?
    abstract val analytics: List<Analytic>?
    abstract val titleIconBase64: Base64Image?
    abstract val titleAction: UrlAction?
    abstract val style: Style
    abstract val content: Content

    val isVertical: Boolean
        get() = style.layout == Layout.VERTICAL

    /**
     * True only when the first item is a map item. A null or empty item list gives false, and
     * items after the first are never checked.
     */
    val isMap: Boolean
        get() = content.items?.firstOrNull() is SectionContentItem.ContentFeedItemMap

    val requiresVideoHeader: Boolean
        get() = style.videoHeader

    val includeSeparator: Boolean
        get() = style.separator

    val shouldAutoScroll: Boolean
        get() = style.autoScroll

    /**
     * A title of only whitespace counts as no title, so " " gives false.
     */
    fun hasTitle(): Boolean = !title.isNullOrBlank()

    enum class Layout { VERTICAL, HORIZONTAL }

    /**
     * Every flag except layout defaults to false, so a Style built with only a layout gives a
     * section with no video header, separator or auto-scroll.
     */
    @Parcelize
    data class Style(
        val layout: Layout,
        val videoHeader: Boolean = false,
        val separator: Boolean = false,
        val autoScroll: Boolean = false
    ) : Parcelable

    /**
     * items is nullable; isMap treats null the same as an empty list.
     */
    @Parcelize
    data class Content(val items: List<SectionContentItem>?) : Parcelable

    /**
     * Standard and Default hold identical fields. Only the subclass tells them apart, so any
     * different handling must branch on the type.
     */
    @Parcelize
    data class Standard(
        override val id: String,
        override val title: String?,
        override val description: String?,
        override val pill: ContentFeedSectionPill?,
        override val actionButton: ActionButton?,
        override val analytics: List<Analytic>?,
        override val titleIconBase64: Base64Image?,
        override val titleAction: UrlAction?,
        override val style: Style,
        override val content: Content
    ) : Section()

    @Parcelize
    data class Timed(
        override val id: String,
        override val title: String?,
        override val description: String?,
        override val pill: ContentFeedSectionPill?,
        override val actionButton: ActionButton?,
        override val analytics: List<Analytic>?,
        override val titleIconBase64: Base64Image?,
        override val titleAction: UrlAction?,
        override val style: Style,
        override val content: Content,
        val expiration: DateTime?
    ) : Section()

    @Parcelize
    data class Default(
        override val id: String,
        override val title: String?,
        override val description: String?,
        override val pill: ContentFeedSectionPill?,
        override val actionButton: ActionButton?,
        override val analytics: List<Analytic>?,
        override val titleIconBase64: Base64Image?,
        override val titleAction: UrlAction?,
        override val style: Style,
        override val content: Content
    ) : Section()
}
