/*
 * Extension functions and properties for Android views: visibility toggles, short view animations,
 * size and margin helpers, ripple backgrounds, keyboard hiding and pixel conversion. The slide,
 * fade and padding animations share ANIMATION_DURATION as their timing. The slide and fade helpers
 * use the legacy view Animation classes and set visibility either before starting or in an end
 * listener. afterMeasured waits for the next pre-draw pass and setConstraintMinWidth waits for the
 * container's layout.
 */
package com.solsaren.poweredby.ui.common.extensions

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import dosh.core.model.DynamicColor
import dosh.core.utils.noOp

/**
 * Milliseconds; the default for the slide, fade and top-padding animations.
 */
private const val ANIMATION_DURATION = 200L

inline fun View.afterMeasured(proceedWithCurrentFrame: Boolean = true, crossinline delegate: (Int, Int) -> Unit): ViewTreeObserver.OnPreDrawListener {
  val listener = object : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
      // Removed before the delegate runs so it fires once; returning false cancels drawing of the
      // current frame.
      viewTreeObserver.removeOnPreDrawListener(this)
      delegate(width, height)
      return proceedWithCurrentFrame
    }
  }
  viewTreeObserver.addOnPreDrawListener(listener)
  return listener
}

/**
 * Walks up through WRAP_CONTENT ancestors and returns the height of the first view with any other
 * height setting, or 0 once the parent is not a View.
 */
val View.firstFixedHeight: Int
  get() = if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
    (parent as? View)?.firstFixedHeight ?: 0
  } else {
    height
  }

/**
 * Uses the system density and truncates: 3 at density 2.75 gives 8.25, so 8.
 */
val Int.dp: Int
  get() = (this * Resources.getSystem().displayMetrics.density).toInt()

val Int.sp: Float
  get() = this * Resources.getSystem().displayMetrics.scaledDensity

fun View.visible() {
  visibility = View.VISIBLE
}

fun View.gone() {
  visibility = View.GONE
}

fun View.invisible() {
  visibility = View.INVISIBLE
}

/**
 * The view must already be measured, since createBitmap rejects a zero width or height; layout
 * moves the view to the origin before drawing.
 */
fun View.toBitmap(): Bitmap {
  val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
  val canvas = Canvas(bitmap)
  layout(0, 0, measuredWidth, measuredHeight)
  draw(canvas)
  return bitmap
}

fun View.setConstraintMinWidth(container: ConstraintLayout, percent: Float, subtractPadding: Int = 0) {
  // For example, a 1000 px container, percent 0.5 and subtractPadding 40 give a minimum width of
  // 460.
  container.doOnLayout { measuredContainer ->
    require(layoutParams is ConstraintLayout.LayoutParams) { "This extension is only applicable for children of a ConstraintLayout" }
    val lp = layoutParams as ConstraintLayout.LayoutParams
    val percentWidth = (measuredContainer.measuredWidth * percent).toInt()
    lp.matchConstraintMinWidth = percentWidth - subtractPadding
    layoutParams = lp
  }
}

fun View.slideUpFromBottom(animated: Boolean = true) {
  // The slide starts one view height below, so a view not yet laid out (height 0) appears without
  // sliding.
  if (visibility == View.VISIBLE) return
  visibility = View.VISIBLE
  val animate = TranslateAnimation(0f, 0f, height.toFloat(), 0f).apply {
    duration = if (animated) ANIMATION_DURATION else 0
    interpolator = DecelerateInterpolator()
  }
  startAnimation(animate)
}

fun View.slideDownToBottom(animated: Boolean = true) {
  if (visibility == View.GONE) return
  // Forces VISIBLE so the slide shows even from INVISIBLE; GONE is applied only when the animation
  // ends.
  visibility = View.VISIBLE
  val animate = TranslateAnimation(0f, 0f, 0f, height.toFloat()).apply {
    duration = if (animated) ANIMATION_DURATION else 0
    interpolator = AccelerateInterpolator()
    setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {
      }

      override fun onAnimationEnd(animation: Animation?) {
        visibility = View.GONE
      }

      override fun onAnimationStart(animation: Animation?) {
      }
    })
  }
  startAnimation(animate)
}

fun View.animateTopPaddingTo(padding: Int) {
  // Animates from the current top padding; the other three sides are reread on every frame.
  val animator = ValueAnimator.ofInt(this.paddingTop, padding)
  animator.addUpdateListener { valueAnimator ->
    val top = valueAnimator.animatedValue as Int
    this.setPadding(this.paddingLeft, top, this.paddingRight, this.paddingBottom)
  }
  animator.duration = ANIMATION_DURATION
  animator.start()
}

fun View.addRipple() {
  val value = TypedValue()
  // Resolves the theme attribute to a drawable resource id used as the background.
  context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
  setBackgroundResource(value.resourceId)
}

fun View.addCircleRipple() {
  val value = TypedValue()
  context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
  setBackgroundResource(value.resourceId)
}

fun View.fadeIn(fadeDuration: Long = ANIMATION_DURATION) {
  visibility = View.VISIBLE

  val animation = AlphaAnimation(0.0f, 1f).apply {
    duration = fadeDuration
    // Keeps the final alpha after the animation ends instead of snapping back.
    fillAfter = true
  }

  startAnimation(animation)
}

fun View.fadeOut(fadeDuration: Long = ANIMATION_DURATION, endVisibility: Int = View.GONE) {
  val animation = AlphaAnimation(1.0f, 0.0f).apply {
    duration = fadeDuration
    fillAfter = true
  }

  animation.setAnimationListener(object : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
      noOp()
    }

    override fun onAnimationEnd(animation: Animation?) {
      // The view stays visible until the fade finishes; endVisibility may be INVISIBLE to keep its
      // space.
      visibility = endVisibility
    }

    override fun onAnimationRepeat(animation: Animation?) {
      noOp()
    }
  })

  startAnimation(animation)
}

val View.marginVertical: Int
  get() {
    // Views whose layout params carry no margins count as 0.
    val top = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    val bottom = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    return top + bottom
  }

val View.paddingVertical: Int
  get() {
    return paddingTop + paddingBottom
  }

fun View.hideKeyboard(viewToClearFocus: View? = null) {
  viewToClearFocus?.clearFocus()
  val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  // Hides the keyboard for this view's window, whichever view holds focus.
  imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.setEvenScale(scale: Float) {
  scaleX = scale
  scaleY = scale
}

fun View.setBackgroundTintWith(backgroundColor: DynamicColor) {
  backgroundTintList = ColorStateList.valueOf(backgroundColor.color(context))
}

/**
 * Defaults read the current margins, so callers change only the sides they name; nothing happens
 * for params without margins.
 */
fun View.updateMargin(
  @Px left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
  @Px top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
  @Px right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
  @Px bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
  (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
    this.leftMargin = left
    this.topMargin = top
    this.rightMargin = right
    this.bottomMargin = bottom
    // Reassigning the params makes the view apply the new margins.
    this@updateMargin.layoutParams = this
  }
}
