package com.google.gms.connection.connectiontypes.googletv.connection.pairing

/** The TV refused the typed pairing code. */
class GoogleTVBadPinException(message: String) : Exception(message)
