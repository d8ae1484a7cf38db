package voice

/** A d-pad or system key by the last part of its key name: "left", "select", "back", "home". */
data class ButtonNavigationIntent(val name: String)
