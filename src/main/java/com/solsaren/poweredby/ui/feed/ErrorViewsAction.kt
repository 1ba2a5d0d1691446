/*
 * Shows or hides the feed's error layout for one FeedLoadException, reaching the fragment's views
 * through the FeedErrorObserver that created this action. A null error inside the exception hides
 * the layout. Otherwise the message and optional title come from ErrorHelper.
 */
package com.solsaren.poweredby.ui.feed

import android.view.View
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.ui.utils.ErrorHelper
import dosh.core.exceptions.FeedLoadException

internal class ErrorViewsAction(
    private val observer: FeedErrorObserver,
    private val exception: FeedLoadException
) : (View) -> Unit {
    override fun invoke(it: View) {
        val error = exception.error

        if (error == null) {
            observer.fragment.requireView().findViewById<View>(R.id.errorLayout).gone()
        } else {
            observer.fragment.requireView().findViewById<View>(R.id.errorLayout)?.visible()
            // getErrorMessage needs a Context, which is taken here from the errorMessage view
            // itself.
            observer.fragment.requireView().findViewById<View>(R.id.errorLayout).findViewById<TextView>(R.id.errorMessage).text = ErrorHelper.getErrorMessage(
                observer.fragment.requireView().findViewById<TextView>(R.id.errorMessage).context, error)

            val errorTitle = ErrorHelper.getErrorTitle(error)
            // A null title hides the title view, so text from a previous error does not stay on
            // screen.
            if (errorTitle != null) {
                observer.fragment.requireView().findViewById<View>(R.id.errorLayout).findViewById<TextView>(R.id.errorTitle).apply {
                    text = errorTitle
                    visibility = View.VISIBLE
                }
            } else {
                observer.fragment.requireView().findViewById<View>(R.id.errorLayout).findViewById<TextView>(R.id.errorTitle).apply {
                    visibility = View.GONE
                }

            }
        }
    }
}
