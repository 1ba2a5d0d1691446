/*
 * Holds the latest feed navigation event in LiveData, where observers receive it; triggerEvent
 * replaces it.
 */
package com.solsaren.poweredby.ui.feed.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

internal class FeedNavigationViewModel : ViewModel() {

    private val _eventLiveData = MutableLiveData<FeedNavigationEvent>()
    val eventLiveData: LiveData<FeedNavigationEvent> = _eventLiveData

    fun triggerEvent(event: FeedNavigationEvent) {
        // Setting value must happen on the main thread.
        _eventLiveData.value = event
    }
}
