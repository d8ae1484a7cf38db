/*
 * Prepares the dialog's data: it registers the dialog as search listener, opens the controller
 * channel, reloads services in the background, sends the connected device and flushes the pending
 * devices. A running search is reset to cycle zero with a new maximum; otherwise a new looping,
 * sequential search is started.
 */
package app.bottomdialog

import app.search.SearchTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun BottomDeviceDetailsDialogView.showDialogCoroutine() {
    SearchTask.instance.listener = this
    controller.obtainChannel()
    getCallback()?.getScope()?.launch(Dispatchers.IO) {
        reloadDevicesCoroutine()
    }
    connectedDevice.let { device ->
        if (device != null) controller.sendDeviceMessage(context, device)
    }
    controller.processItems(pendingDevices)
    // Cleared so that a later call does not process the same list again.
    pendingDevices = null
    getAdapterCallback()
    if (SearchTask.instance.isRunning) {
        SearchTask.instance.cycle = 0
        SearchTask.instance.maxCycles = getSearchCycles()
        (SearchTask.instance.isRunning && SearchTask.instance.cycle >= getSearchCycles()).let { if (it) SearchTask.instance.stop(true) }
    } else {
        SearchTask.instance.start(context, getSearchCycles(), enableLoop = true, sequential = true)
    }
}
