/*
 * Serializable data class holding a mutable list of version entries, with a custom toString.
 */
package voice.command

import java.io.Serializable

data class VersionBundle(
    var versions: ArrayList<Any?>
) : Serializable {

    override fun toString(): String {
        return "VoiceCommandVersionBundle(versionsArr=$versions)"
    }
}
