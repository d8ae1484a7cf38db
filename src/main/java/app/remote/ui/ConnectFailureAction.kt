/*
 * Coroutine body that replaces the view model's UI state with an ErrorStatus carrying the
 * exception; the previous state is overwritten.
 */
package app.remote.ui

import app.remote5.RemoteViewModel
import kotlinx.coroutines.CoroutineScope
import status.ErrorStatus

/** A connection that was up is lost: [viewModel]'s screen hears it as an error it may retry. */
class ConnectFailureAction(private val viewModel: RemoteViewModel, private val exception: Exception) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiState.value = ErrorStatus(exception, true)
    }
}
