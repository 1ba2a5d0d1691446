/*
 * Shows one card image of an educational alert. newInstance stores the Image in the fragment's
 * arguments under ARG_IMAGE. Once the view exists, Glide loads the image URL with the image's
 * scaling mode into the layout's ImageView.
 */
package com.solsaren.poweredby.ui.onboarding.education

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.extensions.setScaleMode
import dosh.core.model.Image

/**
 * Fragment for showing a content image item of an educational alert.
 */
class StepImageFragment : Fragment(R.layout.dosh_educational_alert_step_image) {

    /**
     * This is read lazily from the arguments, which the framework restores on recreation. It is
     * null when no image was passed.
     */
    private val imageArg: Image? by lazy {
        arguments?.getParcelable(ARG_IMAGE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageArg?.let {
            // Glide.with(view) ties the load to the view's lifecycle. A null imageArg leaves the
            // ImageView empty.
            Glide.with(view).load(it.url).setScaleMode(it.scalingMode).into(view.findViewById<ImageView>(R.id.image))
        }
    }

    companion object {
        const val ARG_IMAGE = "image"
        fun newInstance(image: Image?) =
            StepImageFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_IMAGE, image)
                }
            }
    }
}
