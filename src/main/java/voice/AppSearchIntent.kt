package voice

/** "search [for] <query>", or a phrase that no other rule takes: the TV opens what it names. */
data class AppSearchIntent(val query: String)
