/*
 * Records each bonus activation click as a (section id, bonus item) pair in LiveData, so observers
 * see the latest click. LiveData's value setter must be called on the main thread.
 */
package com.solsaren.poweredby.ui.feed.viewholders.bonus

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import dosh.core.SectionContentItem
import kotlin.Pair

class BonusViewModel(application: Application) : AndroidViewModel(application) {

    val bonusLiveData = MutableLiveData<Pair<String, SectionContentItem.ContentFeedItemBonus>>()

    fun activationClicked(
        contentFeedSectionId: String,
        contentFeedItemBonus: SectionContentItem.ContentFeedItemBonus
    ) {
        bonusLiveData.value = contentFeedSectionId to contentFeedItemBonus
    }
}
