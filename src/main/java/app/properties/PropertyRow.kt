package app.properties

/** One key and value of a service's properties. */
data class PropertyRow(val key: String, val value: String)
