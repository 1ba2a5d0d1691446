package dosh.cae

import android.app.Application
import dosh.core.monitors.LifecycleMonitorStore

/**
 * The fields every event carries: application id, SDK version, host app and its lifecycle state.
 */
class CAEBaseInfoProvider(private val application: Application, private val lifecycleMonitorStore: LifecycleMonitorStore) {
    private var applicationId = ""
    private var sdkVersion = ""

    fun setApplicationId(id: String) {
        applicationId = id
    }

    fun setSdkVersion(version: String) {
        sdkVersion = version
    }

    fun getBaseInfo(): Map<String, Any?> = mapOf(
        "applicationId" to applicationId,
        "sdkVersion" to sdkVersion,
        "appPackage" to application.packageName,
        "appLifecycle" to lifecycleMonitorStore.state
    )
}
