/*
 * Passes one device update to the dialog's controller through emitService.
 */
package app.bottomdialog

import app.discovery.DeviceInfo

internal suspend fun BottomDeviceDetailsDialogView.sendDeviceUpdateCoroutine(deviceData: DeviceInfo) {
    controller.emitService(deviceData)
}
