/*
 * Shows a full-screen dialog fragment that cannot be cancelled and whose layout holds a
 * bouncing-dots loading indicator. Callers create and attach it through one of the companion show
 * helpers. onCreate applies a titleless full-screen style before the view is inflated, onResume
 * starts the indicator animation and onDismiss stops it, so the dots animate only while the dialog
 * is on screen.
 */
package com.solsaren.poweredby.ui.common.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.BouncingDotsView

class FullScreenSpinnerDialog : DialogFragment() {
    companion object {

        val TAG = FullScreenSpinnerDialog::class.java.simpleName

        @JvmStatic
        fun show(activity: FragmentActivity): FullScreenSpinnerDialog {
            return FullScreenSpinnerDialog().apply {
                // With cancelling disabled, back presses and outside taps cannot close the dialog;
                // only an explicit dismiss does.
                isCancelable = false
                // The fragment tag here is the class's simple name, the same value held in TAG.
                show(activity.supportFragmentManager, FullScreenSpinnerDialog::class.java.simpleName)
            }
        }

        @JvmStatic
        fun show(activity: FragmentActivity, tag: String): FullScreenSpinnerDialog {
            return FullScreenSpinnerDialog().apply {
                isCancelable = false
                show(activity.supportFragmentManager, tag)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog and its view are built, or the style
        // is not applied.
        setStyle(STYLE_NO_TITLE, R.style.DoshFullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dosh_fullscreen_loading_spinner_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<BouncingDotsView>(R.id.loadingIndicator).start()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        view!!.findViewById<BouncingDotsView>(R.id.loadingIndicator)?.stop()
    }
}
