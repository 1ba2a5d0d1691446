/*
 * Provides an abstract bottom-sheet dialog fragment whose subclasses supply a content layout and,
 * optionally, a top-left label or icon that closes the sheet. onCreateView inflates a fixed base
 * layout, and onViewCreated then adds the subclass content into its container. When the dialog is
 * shown, its show listener captures the sheet behavior, applies the draggable flag and may add the
 * top layout. The isDraggable and isDismissible flags act through behavior, dialog and view, any
 * of which may still be null, so values set early are applied later from the stored flags. Each
 * dismissal is reported to a listener found when the fragment attaches.
 */
package com.solsaren.poweredby.ui.common.modals

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BottomSheetModalFragment : BottomSheetDialogFragment() {

    /**
     * Set in onAttach and cleared in onDetach, so a dismissal after detaching notifies no one.
     */
    private var modalListener: BottomSheetModalFragmentListener? = null
    var isDraggable: Boolean = true
        set(value) {
            field = value
            if (isDraggable) {
                behavior?.isHideable = true
                dialog?.setCanceledOnTouchOutside(true)
                // Before the view exists, or after it is destroyed, the arrow is left as it is.
                // Until the dialog is shown, behavior is null, and the show listener applies the
                // flag later.
                view?.findViewById<ImageView>(R.id.dragArrowIndicator)?.visible()
            } else {
                // Once the sheet is not hideable, swiping down cannot hide it and outside taps are
                // ignored, so it closes only through code.
                behavior?.isHideable = false
                dialog?.setCanceledOnTouchOutside(false)
                view?.findViewById<ImageView>(R.id.dragArrowIndicator)?.gone()
            }
        }

    /**
     * Both setters show or hide the same arrow, so whichever flag is set last decides it; for
     * example, isDraggable = false followed by isDismissible = true leaves the arrow visible.
     */
    var isDismissible: Boolean = true
        set(value) {
            field = value
            if (isDismissible) {
                this.isCancelable = true
                view?.findViewById<ImageView>(R.id.dragArrowIndicator)?.visible()
            } else {
                // isCancelable false stops back-press cancelling, and the dismiss overrides below
                // also do nothing while this flag is false.
                this.isCancelable = false
                view?.findViewById<ImageView>(R.id.dragArrowIndicator)?.gone()
            }
        }
    /**
     * Null until the dialog's show listener runs, so subclasses must expect null before the first
     * show.
     */
    protected var behavior: BottomSheetBehavior<FrameLayout>? = null

    @LayoutRes
    abstract fun getContentLayout(): Int
    /**
     * An empty label together with NO_TOP_LEFT_ICON means no top layout is added.
     */
    open fun getTopLeftLabelString(): String = ""

    open fun getTopLeftIconRes(): Int = NO_TOP_LEFT_ICON

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetModalFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            this as BottomSheetDialog

            // Reads the flag as it stands when the dialog is created; later changes go through the
            // isDraggable setter.
            setCanceledOnTouchOutside(isDraggable)
            // The sheet view exists only once the dialog is shown, so the behavior is captured
            // here, and this runs again on each show.
            setOnShowListener { dialog ->
                (dialog as? BottomSheetDialog)?.let { bottomSheetDialog ->
                    // Remember reference to BottomSheetBehaviour
                    this@BottomSheetModalFragment.behavior = BottomSheetBehavior.from(
                        bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
                    )

                    this@BottomSheetModalFragment.behavior?.apply {
                        // Enable bottom sheet to be dismissible by swiping down
                        isHideable = this@BottomSheetModalFragment.isDraggable
                        // Skip collapsed state to allow to move bottom sheet between half-expanded and hidden states
                        skipCollapsed = true
                        // The label takes precedence: when both a label and an icon are given,
                        // only the label view is filled in.
                        if (getTopLeftLabelString().isNotEmpty() || getTopLeftIconRes() != NO_TOP_LEFT_ICON) {
                            // Add top layout
                            val container = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.container)
                            // Inflated into the dialog's container rather than the fragment view;
                            // the coordinator margin set below leaves room for it.
                            View.inflate(requireContext(), R.layout.dosh_bottom_sheet_modal_top_layout, container)

                            // Set text of top layout
                            if (getTopLeftLabelString().isNotEmpty()) {
                                container?.findViewById<TextView>(R.id.topLeftLabel)?.let {
                                    it.setOnClickListener {
                                        this@BottomSheetModalFragment.dismiss()
                                    }
                                    it.text = getTopLeftLabelString()
                                }
                            } else if (getTopLeftIconRes() != NO_TOP_LEFT_ICON) {
                                container?.findViewById<ImageView>(R.id.topLeftImage)?.let {
                                    it.setOnClickListener {
                                        this@BottomSheetModalFragment.dismiss()
                                    }
                                    it.setImageResource(getTopLeftIconRes())
                                }
                            }

                            // Shift view down by 80dp to allow for top layout
                            bottomSheetDialog.findViewById<CoordinatorLayout>(com.google.android.material.R.id.coordinator)?.let {
                                (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = 80.dp
                            }
                        }
                    }
                }
            }
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate base layout which is fixed
        return inflater.inflate(R.layout.dosh_bottom_sheet_modal_fragment, container, false)
    }

    /**
     * The subclass layout goes into the base layout's contentLayoutContainer, which exists only
     * once the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Add content layout to container
        View.inflate(requireContext(), getContentLayout(), this.view!!.findViewById<FrameLayout>(R.id.contentLayoutContainer))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parent = parentFragment
        // A parent fragment takes precedence over the host context; if neither implements the
        // interface, dismissals go unreported.
        if (parent is BottomSheetModalFragmentListener) {
            modalListener = parent
        } else if (context is BottomSheetModalFragmentListener) {
            modalListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        modalListener = null
    }

    /**
     * While isDismissible is false, calls here are silently ignored, including the close taps on
     * the top-left label or icon.
     */
    override fun dismiss() {
        if (isDismissible) {
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if (isDismissible) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The subclass's simple class name tells the listener which modal closed.
        val modalName = this::class.java.simpleName
        // The listener is notified before the superclass processes the dismissal.
        modalListener?.onDismissed(modalName)
        super.onDismiss(dialog)
    }

    companion object {

        /**
         * Sentinel compared against getTopLeftIconRes(); a subclass that returns it shows no icon.
         */
        private const val NO_TOP_LEFT_ICON = -1
    }

    /**
     * Implemented by the parent fragment or the host context to learn when a modal is dismissed.
     */
    interface BottomSheetModalFragmentListener {

        fun onDismissed(modalName: String)
    }
}
