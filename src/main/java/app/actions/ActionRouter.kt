/*
 * A suspending call whose outcome arrives through callback rather than a return value.
 */
package app.actions

import android.content.Context

/** Sends an action of the adapter by its name. */
interface ActionRouter {
    suspend fun dispatchAction(context: Context, lambda: String, callback: (Any?) -> Unit)
}
