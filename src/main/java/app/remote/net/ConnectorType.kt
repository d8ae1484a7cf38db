package app.remote.net

/** The two wire protocols a TV is reached by: the old POLO remote and the newer Google TV one. */
enum class ConnectorType { POLO, GTV1_0 }
