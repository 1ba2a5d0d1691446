/*
 * Shows the educational alert as a dialog with no title. EducationalAlertFragment is added into
 * the dialog's container with the dialog's own arguments. When onShouldDismiss arrives through the
 * listener interface, the dialog closes.
 */
package com.solsaren.poweredby.ui.onboarding.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.commit

import com.solsaren.poweredby.R

/**
 * A [DialogFragment] that displays an educational alert.
 */
public class EducationalAlertDialogFragment : DialogFragment(), EducationalAlertFragment.EducationalAlertListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DoshEducationalAlertDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dosh_fragment_educational_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds the child only on first creation, because after recreation the child fragment
        // manager restores it and a second add would stack a duplicate.
        if (savedInstanceState == null) childFragmentManager.commit {
            setReorderingAllowed(true)
            add(R.id.educationalAlertDialogContainer, EducationalAlertFragment::class.java, arguments)
        }
    }

    override fun onShouldDismiss() {
        dismiss()
    }

    internal companion object {
        const val ARG_ALERT_ID = "alertId"
    }
}
