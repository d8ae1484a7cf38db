package connect

/** The screen a ConnectViewModel works for (ConnectionActivity). */
interface ConnectScreen
