/*
 * Lets a list adapter hand row binding and item taps to one handler.
 */
package app.lists

/** Binds the rows of a FloatingListAdapter and takes their taps. */
interface ItemHandler {
    fun bind(holder: ItemHolder<*>, item: Any, bindSelection: Boolean, extraOptionsVisibility: Boolean)

    fun onItemClick(item: Any)
}
