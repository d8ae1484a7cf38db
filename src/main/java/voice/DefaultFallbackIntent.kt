package voice

/** A command word without what it needs ("open" without an app): nothing is sent. */
data class DefaultFallbackIntent(val text: String)
