package app.ui

import app.input.KeyInputHandler
import app.remote5.RemoteViewModel

/** The key handler of [adapter]. */
class InputHandler(val adapter: RemoteViewModel) : KeyInputHandler {

    /** The keyboard dialog of the remote screen was closed; the TV keeps its text as typed. */
    fun onSearchDialogDismissed() {}
}
