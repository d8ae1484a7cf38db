package app.connection

import java.io.Serializable

/**
 * What the manual-connection screen shows: its instruction lines, as string resources and as
 * texts, and the video that explains it (a raw resource), when there is one.
 */
class ManualConnectionBundle(
    val instructionResIds: ArrayList<Int>?,
    val instructionTexts: ArrayList<String>? = null,
    val videoResId: Int? = null,
) : Serializable
