/*
 * Builds a reference to the session's fetchAppListOrOpenApps method and invokes it with the
 * activity context and an AppListCallback. That callback holds this view model, an app sender and
 * an error handler that ignores errors.
 */
package app.cast2

import app.applist.AppListCallback
import app.remote.command.ButtonActionRef
import app.remote5.RemoteController
import app.remote5.RemoteViewModel

class FetchAppsCoroutine(private val appController: RemoteViewModel) {

    suspend fun fetchApps() {
        val fetchAppList: ButtonActionRef = ButtonActionRef(3, appController.session, RemoteController::class.java, "fetchAppListOrOpenApps", "fetchAppListOrOpenApps(Landroid/content/Context;Lkotlin/jvm/functions/Function1;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 3)
        // Case 1 falls to the else branch, which treats the session as a RemoteController and
        // calls sendAppById.
        val sendApp = SendAppFunction(1, appController.session)
        val errorHandler = IgnoreErrorHandler
        val context = appController.activityContext
        // Without an activity context, nothing is fetched.
        if (context != null) {
            fetchAppList.invoke(context, AppListCallback(errorHandler, context, appController, sendApp, 1))
        }
    }
}
