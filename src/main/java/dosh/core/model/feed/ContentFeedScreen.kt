/*
 * Gathers the parcelable header and navigation bar models that a content feed screen is given. A
 * Header is one of four layouts, and only TitleView nests the navigation bar types: a
 * NavBarTitleView for the title and an optional NavBarItem at the right. Both title views carry a
 * flag to use the program name in place of a dynamic string. Both nav items can carry a badge and
 * an optional UrlAction.
 */
package dosh.core.model.feed

import android.os.Parcelable
import dosh.core.model.Base64Image
import dosh.core.model.Image
import dosh.core.model.UrlAction
import kotlinx.android.parcel.Parcelize

/**
 * The parts of a content feed screen drawn above its sections.
 */
object ContentFeedScreen {

    sealed class Header : Parcelable {
        @Parcelize
        data class Basic(val title: String?) : Header()

        @Parcelize
        data class Banner(val image: Image?, val title: String, val detail: String?) : Header()

        @Parcelize
        data class Logo(
            val hero: Image?,
            val title: String,
            val subtitle: String?,
            val logo: Image?,
            val favoritedBrand: FavoritedBrand?
        ) : Header() {

            /**
             * Names the brand shown by a Logo header; its id and name are both optional.
             */
            @Parcelize
            data class FavoritedBrand(val brandId: String?, val brandName: String?) : Parcelable
        }

        @Parcelize
        data class TitleView(val title: String?, val titleView: NavBarTitleView?, val rightItem: NavBarItem?) : Header()
    }

    sealed class NavBarTitleView : Parcelable {
        @Parcelize
        data class Title(val useProgramNameForTitle: Boolean, val dynamicTitle: String?) : NavBarTitleView()

        @Parcelize
        data class Subtitle(
            val title: String,
            val subtitleAction: UrlAction?,
            val subtitleRightIcon: Base64Image?,
            val useProgramNameForSubtitle: Boolean,
            val dynamicSubtitle: String?
        ) : NavBarTitleView()
    }

    sealed class NavBarItem : Parcelable {
        @Parcelize
        data class Icon(val accessibilityTitle: String?, val icon: Base64Image, val badge: String?, val action: UrlAction?) : NavBarItem()

        @Parcelize
        data class Text(val title: String, val badge: String?, val action: UrlAction?) : NavBarItem()
    }
}
