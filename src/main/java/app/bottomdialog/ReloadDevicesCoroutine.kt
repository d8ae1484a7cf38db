/*
 * Asks the dialog's controller to process its services, in the caller's context.
 */
package app.bottomdialog

internal suspend fun BottomDeviceDetailsDialogView.reloadDevicesCoroutine() {

    controller.processServices()

}
