/*
 * Walks a fragment through getting location access: the device location setting first, then the
 * fine and coarse runtime permissions, reporting the outcome to the listener. The host fragment
 * must forward its onActivityResult and onRequestPermissionsResult calls here for the flow to
 * continue. A saved flag marking that permission was asked lets later calls send the user to app
 * settings.
 */
package com.solsaren.poweredby.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import dosh.core.arch.utils.IGlobalPreferences

class FragmentLocationPermissionHelper(private val globalPreferences: IGlobalPreferences) {
    companion object {
        const val LOCATION_PERMISSION_REQUEST = 1323
        const val TURN_ON_LOCATIONS_REQUEST = 211
        const val LOCATION_PERMISSION_REQUESTED = "location-requested"
    }

    interface Listener {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    var listener: Listener? = null

    fun requestLocationPermission(fragment: Fragment) {
        // A detached fragment has no activity, so the call does nothing and the listener hears
        // nothing.
        val activity = fragment.activity ?: return

        // With both GPS and network providers off, the location settings open first, and
        // onActivityResult retries once they are on.
        if (!locationSettingsAreEnabled(activity)) {
            val turnOnLocationsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            fragment.startActivityForResult(turnOnLocationsIntent, TURN_ON_LOCATIONS_REQUEST)
            return
        }

        // Before Android M permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener?.onPermissionGranted()
            return
        }

        // Both permissions already granted: report it without asking again.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            listener?.onPermissionGranted()
            return
        }

        // Asked before with no rationale to show means the system would refuse without a dialog,
        // so the user is sent to app settings and the listener is not called.
        if (globalPreferences.get(LOCATION_PERMISSION_REQUESTED,
                false) && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            openAppSettings(activity)
        } else {
            globalPreferences.save(LOCATION_PERMISSION_REQUESTED, true)
            fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST)
        }
    }

    fun onActivityResult(fragment: Fragment,
                         requestCode: Int,
                         resultCode: Int,
                         data: Intent?) {
        val activity = fragment.activity ?: return

        when (requestCode) {
            // If the user comes back with location still off, nothing happens and the listener is
            // not told.
            TURN_ON_LOCATIONS_REQUEST -> if (locationSettingsAreEnabled(activity)) {
                requestLocationPermission(fragment)
            }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any other request code also reports denial, so the host must forward only this helper's
        // codes.
        when (requestCode) {
            // Access counts as granted only when both results are granted, read in the
            // fine-then-coarse order of the request; an empty result counts as denied.
            LOCATION_PERMISSION_REQUEST -> if (grantResults.size >= 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                listener?.onPermissionGranted()
            } else {
                listener?.onPermissionDenied()
            }
            else -> listener?.onPermissionDenied()
        }
    }

    private fun locationSettingsAreEnabled(context: Context): Boolean {
        var gpsEnabled = false
        var networkEnabled = false

        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        // If isProviderEnabled throws, the exception is logged, and the remaining provider stays
        // unchecked and counted as off.
        try {
            gpsEnabled = lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
            networkEnabled = lm?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
        } catch (ex: IllegalArgumentException) {
            Log.e("",
                "Exception checking if location services are enabled")
        }

        return gpsEnabled || networkEnabled
    }

    private fun openAppSettings(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + activity.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        activity.startActivity(intent)
    }
}
