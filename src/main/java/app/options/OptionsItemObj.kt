package app.options

/** An option of an options list: its icon, its name and whether it is chosen. */
class OptionsItemObj(val iconRes: Int, val name: String, var isSelected: Boolean)
