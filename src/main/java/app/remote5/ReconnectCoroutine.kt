/*
 * Coroutine body that calls connect on the controller's view model; with no view model it does
 * nothing.
 */
package app.remote5

import kotlinx.coroutines.CoroutineScope

/** The TV asked for a new connection: [controller]'s view model connects again. */
class ReconnectCoroutine(private val controller: RemoteController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.viewModel?.connect()
    }
}
