/*
 * Runs the device-view animation for a saved device on the IO dispatcher with a new worker bound
 * to the dialog, and suspends the caller until it returns.
 */
package app.bottomdialog

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import app.deviceviews.animateDeviceView
import app.tasks.MultiPurposeWorker
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ConstraintLayout.animateDeviceViewCoroutine(
    deviceData: SavedContactableDevice, owner: BottomDeviceDetailsDialogView, context: Context
) {
    val worker = MultiPurposeWorker(owner, deviceData, context, 25)
    // The caller resumes on its own dispatcher once animateDeviceView finishes.
    withContext(Dispatchers.IO) {
        animateDeviceView(deviceData, worker)
    }
}
