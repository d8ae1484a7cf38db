package voice

/** "type <text>": text for the TV's text field. */
data class TextIntent(val text: String)
