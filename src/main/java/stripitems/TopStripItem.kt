/*
 * Slot model of the top strip: empty slots, button items with a name, id and kind, app items, and
 * the kinds and actions a button can have.
 */
package stripitems

/** A slot of the top strip: a button, or an empty slot ([EmptyTopStripItem]). */
abstract class TopStripItem

/** A slot without a button; in edit mode a tap on it opens the picker of buttons. */
class EmptyTopStripItem : TopStripItem()

/**
 * A button of the strip and of its picker: [name] is what the strip shows and saves, [id] what a
 * tap sends, as [kind] says.
 */
open class StripButtonItem(val kind: StripItemKind, val name: String, val id: String) : TopStripItem() {
    /**
     * Optional icon resource, null when none is set.
     */
    var iconRes: Int? = null

    /**
     * Only name and id appear in the text.
     */
    override fun toString(): String = "StripButtonItem($name, $id)"
}

/** An app of the TV: a tap opens it. */
class AppStripItem(type: StripItemType, name: String, packageName: String) :
    StripButtonItem(if (type == StripItemType.LAUNCH_APP) StripItemKind.ITEM else StripItemKind.KEY, name, packageName)

/** What a strip button sends: a remote key, an item of the TV (an app) or its other action. */
sealed class StripItemKind {
    /**
     * KEY, ITEM and ALT_ITEM are singletons compared by identity; ActionKind is a class, so check
     * it with is.
     */
    object KEY : StripItemKind()
    object ITEM : StripItemKind()
    object ALT_ITEM : StripItemKind()
}

/** A button that acts in the app rather than at the TV. */
class ActionKind(val action: StripAction) : StripItemKind()

enum class StripAction {
    DISCONNECT,
}

enum class StripItemType {
    LAUNCH_APP,
}
