/*
 * Gives access to a remote view model's cast connection by reading the model's appHandler afresh
 * on every call, so it always reflects the current one.
 */
package app.cast2

import app.remote5.RemoteViewModel
import app.tasks.MultiPurposeWorker

/**
 * The cast side of a remote view model: its cast connection is the view model's appHandler,
 * whose primary is the connection status and whose secondary the CastSessionHelper.
 */
class CastHandler(val owner: RemoteViewModel) {
    fun currentController(): MultiPurposeWorker? = owner.appHandler
}
