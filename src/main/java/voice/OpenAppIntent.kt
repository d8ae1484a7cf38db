package voice

/** "open <app>": the app of the TV whose name is [name] is launched. */
data class OpenAppIntent(val name: String?)
