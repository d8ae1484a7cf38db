/*
 * Holds a track's display name, file name and type, Java-serializable.
 */
package slideshow2

import java.io.Serializable

data class SlideshowMusicTrack(
    var displayName: String,
    var fileName: String,
    var fileType: String
) : Serializable {
}
