package com.solsaren.poweredby.ui

import androidx.annotation.AnimRes

/**
 * Options for customizing your Dosh Console.
 *
 * @param feedTitle Preferred name of the rewards program that will be displayed to the user
 * @param logoStyle Changes the shape of the logos in the console
 * @param enterAnimationId Optional override for the Activity's default enter animation
 * @param exitAnimationId Optional override for the Activity's default exit animation
 */
data class PoweredByUiOptions(
    @Deprecated(
        message = "Deprecated in favor of PoweredByDosh.rewardsProgramName property",
        replaceWith = ReplaceWith(
            "PoweredByDosh.rewardsProgramName",
            "com.solsaren.poweredby.PoweredByDosh.rewardsProgramName"
        )
    )
    val feedTitle: String,
    val logoStyle: DoshLogoStyle = DoshLogoStyle.RECTANGLE,

    /**
     * Allows configuration of the brand details header style.
     */
    val brandDetailsHeaderStyle: DoshBrandDetailsHeaderStyle = DoshBrandDetailsHeaderStyle.DIAGONAL,
    @AnimRes
    val enterAnimationId: Int? = null,
    @AnimRes
    val exitAnimationId: Int? = null,

    ) {
    /**
     * Declared in the body, so this and the two properties below are left out of equals, hashCode,
     * toString and copy; options differing only here compare equal. Avatars default to circles
     * while logos default to rectangles.
     */
    var avatarStyle: DoshLogoStyle = DoshLogoStyle.CIRCLE

    var landingScreen: LandingScreen = LandingScreen.REWARDS_FEED

    var showPoweredByDoshMessage: Boolean = true
}
