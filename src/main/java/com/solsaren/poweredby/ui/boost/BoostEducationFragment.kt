/*
 * Modal screen that tells its view model it was shown once its view exists, and whose offers
 * button closes it through the activity's back handling.
 */
package com.solsaren.poweredby.ui.boost

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.modals.ModalFragment

internal class BoostEducationFragment(private val viewModelFactory: ViewModelProvider.Factory) : ModalFragment() {
    /**
     * Created by the factory passed to the constructor, so the fragment needs that factory
     * whenever it is created.
     */
    private val boostEducationViewModel by viewModels<BoostEducationViewModel> { viewModelFactory }

    override fun getContentLayout() = R.layout.dosh_boost_education

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        boostEducationViewModel.onShown()

        this.view!!.findViewById<Button>(R.id.offersButton).setOnClickListener {
            activity?.onBackPressed()
        }
    }
}
