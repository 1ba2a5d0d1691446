package dosh.core.extensions

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.solsaren.poweredby.ui.utils.SingleLiveEvent

/**
 * Sets [value] at once on the main thread, or posts it from any other thread. An event equal to
 * the one a [SingleLiveEvent] already holds is not sent again, so a store subscriber that passes
 * the same event on every state change delivers it once; other live data take every value.
 */
fun <T> MutableLiveData<T>.update(value: T?) {
    if (this is SingleLiveEvent<*> && isInitialized && this.value == value) return
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
}
