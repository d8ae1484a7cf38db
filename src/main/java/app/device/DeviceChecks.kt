/*
 * Wraps the test for KitKat and later in a static helper.
 */
package app.device

import android.os.Build

object DeviceChecks {
    /** Android 4.4.3 and later, where every maker's IR blaster takes microseconds. */
    @JvmStatic
    fun isRecentSdk(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
}
