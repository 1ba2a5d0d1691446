/*
 * Handles taps on the card-security info control. It records an analytics event, captures the
 * focused entry field, and hides the keyboard for it. It then shows a security modal whose
 * dismissal restores that focus, and stores the modal's callback on the fragment.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.view.View
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.hideKeyboard

internal class SecurityInfoClickListener(
    val fragment: LinkCardFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.cardLinkingAnalyticsService.addCardEnterNumberTapSecurity()
        val focusedField = fragment.getFocusedField(fragment.linkCardViewModel.uiModelLiveData.value)
        fragment.hideKeyboard(focusedField)
        // The modal is shown only while the fragment is attached to an activity; otherwise only
        // analytics and keyboard hiding happen.
        fragment.activity?.let {
            fragment.alertModalCallback = CardSecurityModalFragment.Builder()
                .setCardLinkingAnalyticsService(fragment.cardLinkingAnalyticsService)
                .setPrimaryButton(fragment.getString(R.string.dosh_close))
                .setImageRes(R.drawable.dosh_ic_security_lock)
                .setTitle(fragment.getString(R.string.dosh_on_boarding_card_security_text1))
                .setMessage(fragment.getString(R.string.dosh_card_linking_security_message))
                .setDismissListener(FocusFieldDismissAction(this, focusedField))
                .show(it, true)
        }
    }
}
