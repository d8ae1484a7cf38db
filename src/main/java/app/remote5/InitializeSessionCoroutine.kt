/*
 * Posts an initializing status, puts a fresh deferred on the session, starts the connection on an
 * IO coroutine in the caller's scope, and suspends until that deferred is completed with an
 * exception or null.
 */
package app.remote5

import android.content.Context
import status.StatusMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InitializeSessionCoroutine(
    private val session: RemoteController,
    private val context: Context,
    private val host: String,
    private val deviceName: String
) {
    suspend operator fun invoke(scope: CoroutineScope): Exception? {
        session.viewModel?.uiState?.postValue(StatusMessage("Initializing..."))
        // A new deferred is made on each call, and before the launch, so it exists before the
        // connection can report.
        session.connectResult = CompletableDeferred()
        scope.launch(Dispatchers.IO) {
            ConnectSessionCoroutine(session, context, host, deviceName).invoke()
        }
        // Waits until the connection reports its result (null on success)
        return session.connectResult?.await()
    }
}
