package app.menu

/** A group of buttons in a remote's menu: its title, the line under it and its icon. */
data class MenuItemInfo(val titleRes: Int, val subtitleRes: Int, val iconRes: Int)
