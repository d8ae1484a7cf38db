/*
 * Hands the callback a new ArrayList: empty when there is no activity context, otherwise the apps
 * from fetchAppListOrOpenApps. An answer that is not a list counts as empty.
 */
package app.remote3

import app.remote5.RemoteController

/**
 * Fetches the TV's apps for the top strip's buttons and hands [callback] their list (of
 * AgtvListItem); an empty list when the TV gives none, so the keys are still offered.
 */
internal suspend fun RemoteController.update(callback: (Any?) -> Any?) {
    val context = viewModel?.activityContext
    if (context == null) {
        callback(ArrayList<Any?>())
        return
    }
    fetchAppListOrOpenApps(context) { apps -> callback(ArrayList((apps as? List<*>).orEmpty())) }
}
