/*
 * Builds the top strip's key bank from raw key names: the part before the first underscore picks a
 * StripCategory by exact enum name, and the rest becomes the shown label.
 */
package app.catalog

import android.content.Context
import stripitems.StripButtonItem
import stripitems.StripCategory
import stripitems.StripItemKind

/**
 * The remote keys that the top strip can hold, grouped by the first part of their names
 * ("volume_vol_up" is a volume key shown as "Vol up").
 */
object CommandCatalog {
    @JvmStatic
    fun load(context: Context, keyNames: List<String>): HashMap<StripCategory, Any?> {
        val bank = HashMap<StripCategory, Any?>()
        for (name in keyNames) {
            // A name whose prefix matches no category is skipped; a name without an underscore is
            // matched whole.
            val category = StripCategory.values().firstOrNull { it.name == name.substringBefore('_') } ?: continue
            // Each category holds an ArrayList of StripButtonItem in input order, which the cast
            // relies on.
            @Suppress("UNCHECKED_CAST")
            (bank.getOrPut(category) { ArrayList<StripButtonItem>() } as ArrayList<StripButtonItem>)
                .add(StripButtonItem(StripItemKind.KEY, label(name), name))
        }
        return bank
    }

    /** The word a key is shown with: "volume_vol_up" is "Vol up". */
    @JvmStatic
    fun label(name: String): String = name.substringAfter('_').replace('_', ' ').replaceFirstChar { it.uppercase() }
}
