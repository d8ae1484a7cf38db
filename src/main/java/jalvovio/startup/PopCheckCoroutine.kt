package jalvovio.startup

import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import app.dialogs.ConnectingView
import dialoghost.showDialogInHost
import app.dispatch3.TypedDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import state.ConnectedState

/**
 * Pop-if-no-device coroutine.
 *
 * Prepares the container on the main dispatcher, waits 2.5 seconds, then shows a
 * [ConnectingView] dialog if:
 * - the view model's connection state is a [ConnectedState]
 * - the activity is not quitting ([SmartOnlineContainerActivity.exitApp] is `false`)
 * - the activity is not destroyed
 */
suspend fun PopCheckCoroutine(activity: SmartOnlineContainerActivity) {
    // Preparation finishes on the main thread before the dialog is built and the wait starts.
    withContext(Dispatchers.Main) { prepareContainer(activity) }
    // The dialog is built before the wait, even if it is never shown.
    val dialog = ConnectingView(activity).apply { setCallback(TypedDispatcher(activity, 19)) }
    println("Waiting a bit before popping anything...")
    delay(2500L)
    println("Checking if to pop...")
    // This is checked only after the 2.5 s delay, so quitting or destruction during the wait
    // suppresses the dialog.
    if (activity.viewModel().connectionState.value is ConnectedState && !activity.exitApp && !activity.isDestroyed) {
        // The first flag parameter keeps its default value
        activity.showDialogInHost(dialog, dismissAutomatically = true)
    } else {
        println("No popping!")
    }
}
