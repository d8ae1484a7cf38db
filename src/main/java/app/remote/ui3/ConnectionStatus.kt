package app.remote.ui3

/** The screen part that the model carousel panel (RemoteSelectView) reports to. */
interface ConnectionStatus {
    /** Shows the remote now centred in the panel. */
    fun refreshSelectedIcon()
}
