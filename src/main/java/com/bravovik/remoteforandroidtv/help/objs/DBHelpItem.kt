/*
 * Every field is mutable and has a default, so an item can be created without arguments and filled
 * afterwards.
 */
package com.bravovik.remoteforandroidtv.help.objs

/**
 * A help topic as the help data stores it: its list row (title and description), the title of
 * its instructions screen, an optional video and the instruction lines above and below it.
 * [title] and [items] are what the help list shows.
 */
class DBHelpItem(
    var list_item_title: String = "",
    var list_item_description: String = "",
    var navigation_title: String = "",
    var youtube_video_id: String? = null,
    var top_instructions: ArrayList<Any> = ArrayList(),
    var bottom_instructions: ArrayList<Any> = ArrayList(),
) {
    /**
     * These two are not constructor parameters; they start empty until set separately.
     */
    var title: String = ""
    var items: List<ExpandedHelpItem> = emptyList()
}
