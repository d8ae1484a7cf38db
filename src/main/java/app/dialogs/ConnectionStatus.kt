package app.dialogs

/** The states the connecting banner (ConnectingView) shows. */
enum class ConnectionStatus { CONNECTING, CONNECTED, NOT_CONNECTED }
