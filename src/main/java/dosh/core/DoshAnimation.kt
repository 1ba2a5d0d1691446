/*
 * Sets of four transition animation resources, in enter, exit, pop-enter and pop-exit order;
 * NO_ANIMATION uses 0 for each, which Android takes as no animation.
 */
package dosh.core

import androidx.annotation.AnimRes

enum class DoshAnimation(
    @AnimRes val enter: Int,
    @AnimRes val exit: Int,
    @AnimRes val popEnter: Int,
    @AnimRes val popExit: Int
) {
    TRANSFER(R.anim.dosh_slide_in_bottom, R.anim.dosh_fade_out, R.anim.dosh_fade_in, R.anim.dosh_slide_out_bottom),
    SLIDE_IN_RIGHT_OUT_LEFT(R.anim.dosh_slide_in_right, R.anim.dosh_slide_out_left, R.anim.dosh_slide_in_left, R.anim.dosh_slide_out_right),
    FADE(R.anim.dosh_fade_in, R.anim.dosh_fade_out, R.anim.dosh_fade_in, R.anim.dosh_fade_out),
    NO_ANIMATION(0, 0, 0, 0)
}
