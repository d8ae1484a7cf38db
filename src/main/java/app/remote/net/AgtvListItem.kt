/*
 * Serializable data holder for a name, an id and an optional nullable value.
 */
package app.remote.net

data class AgtvListItem(val name: String, val id: String,val optionalValue: String?) : java.io.Serializable
