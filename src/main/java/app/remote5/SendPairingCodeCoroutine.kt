package app.remote5

/**
 * Sends the entered pairing code to the connector, or stops the session when no code was entered.
 */
class SendPairingCodeCoroutine(private val deviceCode: String?, private val viewModel: RemoteViewModel) {
    suspend operator fun invoke() {
        // A null or empty code counts as a cancel and ends the session.
        if (!deviceCode.isNullOrEmpty()) {
            viewModel.session.controller.manager.connector?.sendPairingCode(deviceCode)
        } else {
            viewModel.stopSession()
        }
    }
}
