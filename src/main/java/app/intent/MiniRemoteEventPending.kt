// syncReferrer, which stood in the file of app/intent/MiniRemoteEvent.kt: it sends an instructions-screen
// item to the connected TV through the remote's view model. Nothing calls it, and the members it
// needs (App.remote, RemoteViewModel.sendReferrer, InstructionItem) are in no job. This file stays
// out of the build (README).
package app.intent

import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import app.remote5.RemoteViewModel
import instructions.InstructionItem

suspend fun syncReferrer(activity: InstructionsActivityNew, item: InstructionItem) {
    // With no RemoteViewModel the call returns before the guard is read or cleared.
    val viewModel = App.remote as? RemoteViewModel ?: return

    // One-at-a-time guard. It is cleared here and set again only when the send succeeds.
    if (!activity.isActive) return
    // The gate closes before the suspending send, so a call made during the send returns at the
    // check above.
    activity.isActive = false

    val itemName = item.describe()
    // sendReferrer gets the activity, the item's describe() text and a ViewActionHandler of kind 2
    // built on the same activity.
    viewModel.sendReferrer(
        activity,
        itemName,
        ViewActionHandler(activity, 2),
    )
}
