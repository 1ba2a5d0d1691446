package dosh.core.arch.utils

import android.app.Activity

/**
 * The device's location permission and settings, as the feed and search need them.
 */
interface LocationUtils {
    fun shouldRequestLocationPermission(activity: Activity): Boolean
    fun locationSettingsAreEnabled(): Boolean
    fun openAppSettings(activity: Activity)
    fun locationPermissionGranted(): Boolean
    fun canRequestLocationPermissions(): Boolean
}
