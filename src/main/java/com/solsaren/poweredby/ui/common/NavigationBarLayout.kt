/*
 * A FrameLayout that inflates a fixed navigation bar with left, middle and right containers, a
 * title and an icon, and sends child views declared inside it into those containers. The
 * constructors first read XML attributes into private fields, then init() inflates the bar, sets
 * the initialized flag and applies those fields. Until the flag is true, the layout-param
 * overrides and addView act as plain FrameLayout, so the inflated bar lands directly in this view.
 * After that, children carrying the nested LayoutParams are moved into the container named by
 * their section. The listener properties attach lambdas to the containers or the icon, and reset()
 * clears listeners and content.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible

/**
 * These getters look the view up by id on every access instead of caching it, so they only find
 * views after init() has inflated the bar into the receiver.
 */
private val View.leftContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.leftContainer)
private val View.title: TextView get() = findViewById<TextView>(R.id.title)
private val View.middleContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.middleContainer)
private val View.doshIcon: ImageView get() = findViewById<ImageView>(R.id.doshIcon)
private val View.rightContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.rightContainer)

class NavigationBarLayout : FrameLayout {

    // Stays false while attributes load and the bar inflates, so those inner addView calls bypass
    // the section routing.
    private var initialized = false
    // These three values are collected before inflation and applied by init(), since the target
    // views do not exist yet.
    private var leftIcon: LeftIcon = LeftIcon.NONE
    private var titleText: String? = null
    private var showDoshIcon: Boolean = false

    // The renamed setter keeps the property from clashing on the JVM with the explicit
    // setLeftContainerClickListener below, which takes the same parameter type.
    @set:JvmName("updateLeftContainerClickListener")
    var leftContainerClickListener: (() -> Unit)? = null
        set(value) {
            // The listener is installed before the field is stored; null removes any click handler
            // from the container.
            setupClickListener(value, leftContainer)
            field = value
        }
    fun setLeftContainerClickListener(listener: (() -> Unit)?) { leftContainerClickListener = listener }

    var middleContainerClickListener: (() -> Unit)? = null
        set(value) {
            setupClickListener(value, middleContainer)
            field = value
        }

    @set:JvmName("updateRightContainerClickListener")
    var rightContainerClickListener: (() -> Unit)? = null
        set(value) {
            setupClickListener(value, rightContainer)
            field = value
        }
    fun setRightContainerClickListener(listener: (() -> Unit)?) { rightContainerClickListener = listener }

    // Attaches to the icon image view rather than to a container.
    var iconClickListener: (() -> Unit)? = null
        set(value) {
            setupClickListener(value, doshIcon)
            field = value
        }

    // Without attributes the fields keep their defaults: no left icon, no title and the icon
    // hidden.
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Has to run before init(), which applies what this reads.
        loadFromAttributes(attrs)
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        loadFromAttributes(attrs)
        init()
    }

    private fun init() {
        // With this as the root, inflation calls addView while initialized is false, so the bar's
        // own views go straight into this FrameLayout.
        View.inflate(context, R.layout.dosh_navigation_bar, this)
        minimumHeight = resources.getDimensionPixelSize(
            R.dimen.dosh_navigation_bar_layout_min_height)
        initialized = true
        setLeftIcon(leftIcon)
        // A missing title attribute leaves the inflated title untouched.
        titleText?.let { setTitle(it) }
        showDoshIcon(showDoshIcon)
        setupTitleMiddleContainerAlignment()
    }

    // Keeps the title and middle content centered when the side containers differ in width.
    private fun setupTitleMiddleContainerAlignment() {
        // Example: left 48px and right 0 gives the title 48px padding on both sides, and the delta
        // of 48 becomes middle right padding; left 0 and right 32 gives a delta of -32, so the
        // middle gets 32px left padding.
        val layoutChangeListener =
            View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val horizontalPadding =
                    leftContainer.width.coerceAtLeast(rightContainer.width)
                title.setPadding(horizontalPadding, 0, horizontalPadding, 0)
                val sideContainersWidthDelta =
                    leftContainer.width - rightContainer.width
                val middleContainerInternal = middleContainer
                if (sideContainersWidthDelta < 0) {
                    middleContainerInternal.setPadding(
                        -sideContainersWidthDelta, middleContainerInternal.paddingTop, 0,
                        middleContainerInternal.paddingBottom)
                } else {
                    middleContainerInternal.setPadding(
                        0, middleContainerInternal.paddingTop, sideContainersWidthDelta,
                        middleContainerInternal.paddingBottom)
                }
            }
        // Registered on both sides so that a width change in either one recomputes the paddings.
        leftContainer.addOnLayoutChangeListener(layoutChangeListener)
        rightContainer.addOnLayoutChangeListener(layoutChangeListener)
    }

    private fun setupClickListener(listener: (() -> Unit)?, container: View) {
        if (listener != null) {
            container.setOnClickListener { listener() }
        } else {
            container.setOnClickListener(null)
        }
    }

    private fun loadFromAttributes(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.NavigationBarLayout).apply {
            val leftIconIndex =
                getInt(R.styleable.NavigationBarLayout_dosh_leftIcon, 0)
            leftIcon = LeftIcon.getByIndex(leftIconIndex)
            titleText = getString(R.styleable.NavigationBarLayout_dosh_title)
            showDoshIcon =
                getBoolean(R.styleable.NavigationBarLayout_dosh_showDoshIcon, false)
            // Frees the TypedArray once the three values are copied out.
            recycle()
        }
    }

    override fun checkLayoutParams(lp: ViewGroup.LayoutParams): Boolean {
        // After init only this class's LayoutParams pass; any other params are converted through
        // generateLayoutParams(lp).
        return if (initialized) lp is LayoutParams
        else super.checkLayoutParams(lp)
    }

    override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams {
        return if (initialized) {
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        } else {
            super.generateDefaultLayoutParams()
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet): FrameLayout.LayoutParams {
        return if (initialized) {
            // Children inflated from XML inside this bar arrive after init, so they get
            // section-aware params and addView routes them.
            LayoutParams(context, attrs)
        } else {
            super.generateLayoutParams(attrs)
        }
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        // The conversion keeps only width and height and gives plain FrameLayout params, so such a
        // child goes directly into this frame rather than a container.
        return if (initialized) FrameLayout.LayoutParams(
            lp.width, lp.height, Gravity.CENTER) else super.generateLayoutParams(lp)
    }

    override fun addView(child: View, lp: ViewGroup.LayoutParams) {
        if (initialized && lp is LayoutParams) {
            // A missing dosh_section resolves to MIDDLE through Section.getByIndex.
            val containerTarget = when (lp.section) {
                Section.LEFT -> leftContainer
                Section.MIDDLE -> middleContainer
                Section.RIGHT -> rightContainer
            }
            // Overrides any gravity set in XML so routed children are always centered in their
            // container.
            lp.gravity = Gravity.CENTER
            containerTarget.addView(child, lp)
        } else super.addView(child, lp)
    }

    fun setLeftIcon(leftIcon: LeftIcon) {
        when (leftIcon) {
            LeftIcon.HAMBURGER ->
                setLeftIconRes(R.drawable.dosh_ic_navbar_hamburger)
            LeftIcon.CLOSE ->
                setLeftIconRes(R.drawable.dosh_ic_navbar_close)
            LeftIcon.BACK -> setLeftIconRes(R.drawable.dosh_arrow_back)
            // -1 is the sentinel that setIconRes reads as "no icon".
            LeftIcon.NONE -> setLeftIconRes(-1)
        }
    }

    fun setLeftIconRes(@DrawableRes resId: Int) {
        setIconRes(leftContainer, resId)
    }

    fun setRightIconRes(@DrawableRes resId: Int) {
        setIconRes(rightContainer, resId)
    }

    // A resId of -1 clears the icon and leaves only the side padding.
    private fun setIconRes(container: ViewGroup, @DrawableRes resId: Int) {
        // Removes both an earlier icon and any children routed into this container.
        container.removeAllViews()
        // With no icon the container keeps only a left padding, so the bar does not start flush
        // against the edge.
        if (resId == -1) {
            val padding = resources
                .getDimensionPixelSize(R.dimen.dosh_navigation_bar_layout_padding)
            container.setPadding(padding, 0, 0, 0)
            return
        }
        container.setPadding(0, 0, 0, 0)
        val imageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(resId)
        }
        val size =
            resources.getDimensionPixelSize(R.dimen.dosh_navigation_bar_icon_size)
        // The icon is a square of the icon-size dimension, centered in the container.
        val lp = FrameLayout.LayoutParams(size, size, Gravity.CENTER)
        container.addView(imageView, lp)
    }

    fun setTitle(titleText: String) {
        // An empty title is hidden but leaves the middle container's children in place.
        if (titleText.isEmpty()) {
            title.gone()
            title.text = titleText
            return
        }
        // A non-empty title clears routed middle children so the two do not overlap.
        middleContainer.removeAllViews()
        title.visible()
        title.text = titleText
    }

    fun showDoshIcon(visible: Boolean) {
        if (visible) {
            // Showing the icon likewise clears the middle container.
            middleContainer.removeAllViews()
            doshIcon.visible()
        } else {
            doshIcon.gone()
        }
    }

    // Clears listeners through their setters so handlers are detached too; paddings and title text
    // stay as they were.
    fun reset() {
        leftContainerClickListener = null
        middleContainerClickListener = null
        rightContainerClickListener = null
        iconClickListener = null
        leftContainer.removeAllViews()
        middleContainer.removeAllViews()
        rightContainer.removeAllViews()
        title.gone()
        doshIcon.gone()
    }

    enum class LeftIcon(private val index: Int) {
        NONE(1),
        CLOSE(2),
        BACK(3),
        HAMBURGER(4);

        companion object {
            /**
             * Looks the value up by its index; 0 or any unmatched value falls back to HAMBURGER.
             */
            fun getByIndex(index: Int): LeftIcon {
                for (item in LeftIcon.values()) {
                    if (item.index == index) return item
                }
                return HAMBURGER
            }
        }
    }

    enum class Section(private val index: Int) {
        LEFT(1),
        MIDDLE(2),
        RIGHT(3);

        companion object {
            /**
             * Any unmatched index, including the default 0, falls back to MIDDLE.
             */
            fun getByIndex(index: Int): Section {
                for (item in Section.values()) {
                    if (item.index == index) return item
                }
                return MIDDLE
            }
        }
    }

    class LayoutParams : FrameLayout.LayoutParams {
        var section: Section = Section.MIDDLE

        /**
         * Params built in code are centered and target MIDDLE unless section is changed.
         */
        constructor(width: Int, height: Int) : super(width, height, Gravity.CENTER)

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            // Reads only dosh_section; the FrameLayout super constructor has already read size and
            // gravity from the same attributes.
            context.obtainStyledAttributes(attrs,
                R.styleable.NavigationBarLayout_LayoutParams).apply {
                val sectionIndex =
                    getInt(R.styleable.NavigationBarLayout_LayoutParams_dosh_section, 0)
                section = Section.getByIndex(sectionIndex)
                recycle()
            }
        }
    }
}
