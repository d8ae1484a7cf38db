package app.topbar

/** The top bar's two menus, by the tag of the container that opens each. */
enum class TopBarItemType(val id: Int) {
    /** The actions (the adapter's commands), opened from the actions container. */
    COMMANDS(95),

    /** The features (the screen's tabs), opened from the features container. */
    DEVICES(96),
}
