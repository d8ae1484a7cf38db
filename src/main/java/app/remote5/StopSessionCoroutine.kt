/*
 * Wraps RemoteViewModel.stopSession in a callable object that stops the current connection.
 */
package app.remote5

class StopSessionCoroutine(private val viewModel: RemoteViewModel) {
    suspend operator fun invoke() {
        viewModel.stopSession()
    }
}
