package app.remote.command

/** Called once a command is sent: null on success, else what went wrong. */
typealias ClickCallback = (Exception?) -> Unit
