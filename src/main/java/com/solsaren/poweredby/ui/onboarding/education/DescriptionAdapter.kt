/*
 * Shows title and formatted-subtitle pairs as plain views in a ViewPager, one inflated item layout
 * per position. The inflated layout itself is the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.solsaren.poweredby.ui.onboarding.education

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.setFormattedText

import dosh.core.model.FormattedText

internal class DescriptionAdapter(
    context: Context,
    private val descriptionData: List<Pair<String?, FormattedText?>>
) : PagerAdapter() {
    private val layoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return descriptionData.size
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Inflated unattached and then added by hand, because a PagerAdapter must put its page
        // into the container itself.
        val layout = layoutInflater.inflate(R.layout.dosh_educational_alert_description_item, collection, false)
        collection.addView(layout)
        // A null first value leaves the title empty.
        layout.findViewById<TextView>(R.id.title).text = descriptionData[position].first
        layout.findViewById<TextView>(R.id.subtitle)
            .setFormattedText(descriptionData[position].second)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, any: Any) {
        if (any is View) {
            collection.removeView(any)
        }
    }
}
