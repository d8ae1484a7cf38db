package app.instructions

import java.io.Serializable

/**
 * What an instructions screen shows: its [title] (a string resource id or a String), an optional
 * video, the instruction lines (resource ids or Strings) above and below it, the help text at the
 * bottom, and whether the small remote may show while a TV is connected.
 */
class InstructionalBundle(
    val title: Any?,
    val videoId: String?,
    val topInstructions: ArrayList<Any>,
    val bottomInstructions: ArrayList<Any>,
    val openVideoExternally: Boolean = false,
    val helpContent: String? = null,
    val showRemote: Boolean = false,
) : Serializable
