/*
 * Gives a ViewPager one StepImageFragment per image, with the page count tied to the images list
 * and only the visible page resumed.
 */
package com.solsaren.poweredby.ui.onboarding.education

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import dosh.core.model.Image

internal class ContentAdapter(
    fragmentManager: FragmentManager,
    val images: List<Image?>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): StepImageFragment {
        return StepImageFragment.newInstance(images[position])
    }

    override fun getCount(): Int {
        return images.size
    }
}
