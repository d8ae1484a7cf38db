/*
 * One row of the top bar list; id is a String or an Int, depending on itemType.
 */
package app.topbar

data class TopBarListItemObj(
    val itemType: TopBarItemType,
    val name: String,
    val id: Any,
    val imageRes: Int?
)
