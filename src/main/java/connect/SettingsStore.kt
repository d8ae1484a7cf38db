package connect

/** The screen that opened the connect screen (the "connection_referer" extra). */
enum class SettingsStore { SEARCH, MANUAL_CONNECTION }
