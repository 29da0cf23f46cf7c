/*
 * Answers two device checks from a Context: whether the code runs in the app's main process, and
 * whether either location permission is granted.
 */
package unnamed

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object DeviceStateChecker {
    fun isMainProcess(context: Context): Boolean {
        val pid = android.os.Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val runningAppProcesses = manager?.runningAppProcesses ?: return false
        // The main process is the entry whose pid matches this one and whose name equals the
        // package name; a missing service, a null process list or no matching pid all give false.
        runningAppProcesses.forEach { processInfo ->
            if (processInfo.pid == pid) return context.packageName == processInfo.processName
        }
        return false
    }

    fun hasLocationPermission(context: Context): Boolean {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        return fine || coarse
    }
}
