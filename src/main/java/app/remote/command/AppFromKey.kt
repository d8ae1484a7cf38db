/*
 * Command key built from hexKeyName; top strip ITEM taps send one.
 */
package app.remote.command

data class AppFromKey(val hexKeyName: String) : CommandKey(hexKeyName)
