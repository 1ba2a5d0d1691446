package com.solsaren.poweredby.ui.feed.contentfeed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.ConsumerConfigurationViewModel
import com.solsaren.poweredby.ui.DoshBrandDetailsHeaderStyle
import com.solsaren.poweredby.ui.PoweredByUiOptions

/**
 * The content feed as the library shows it: the host's UI options pick the brand header and are
 * shared with the other screens of the activity.
 */
class PoweredByContentFeedFragment(
    viewModelFactory: ViewModelProvider.Factory,
    private val uiOptions: PoweredByUiOptions
) : ContentFeedFragment(viewModelFactory) {

    private val consumerConfigurationViewModel by activityViewModels<ConsumerConfigurationViewModel> { viewModelFactory }

    override val logoHeaderLayoutRes: Int
        get() = when (uiOptions.brandDetailsHeaderStyle) {
            DoshBrandDetailsHeaderStyle.DIAGONAL -> R.layout.dosh_content_feed_header_logo_diagonal
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        consumerConfigurationViewModel.uiOptions = uiOptions
        super.onViewCreated(view, savedInstanceState)
    }
}
