/*
 * Asset for a picked video that adds a duration, which AssetPicker fills in milliseconds, or with
 * 0 when it cannot be read.
 */
package media.picker

import java.util.Date

class VideoAsset(
    val duration: Long,
    val uriString4: String,
    val fullNameWithExtension4: String,
    val mimeType4: String,
    val date4: Date?
) : Asset(
    uriString = uriString4,
    fullNameWithExtension = fullNameWithExtension4,
    mimeType = mimeType4,
    date = date4
) {
    /**
     * As in PhotoAsset, these overrides return the constructor values that are also passed to
     * Asset.
     */
    override val uriString: String
        get() = uriString4

    override val fullNameWithExtension: String
        get() = fullNameWithExtension4

    override val date: Date?
        get() = date4

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Duration takes part in equality, so the same URI read with two different durations gives
        // unequal assets.
        if (other !is VideoAsset) return false

        if (uriString4 != other.uriString4) return false
        if (fullNameWithExtension4 != other.fullNameWithExtension4) return false
        if (mimeType4 != other.mimeType4) return false
        if (date4 != other.date4) return false
        if (duration != other.duration) return false

        return true
    }

    /**
     * Hashes the same five fields as equals, duration last, with multiplier 31.
     */
    override fun hashCode(): Int {
        var result = uriString4.hashCode()
        result = 31 * result + fullNameWithExtension4.hashCode()
        result = 31 * result + mimeType4.hashCode()
        result = 31 * result + (date4?.hashCode() ?: 0)
        result = 31 * result + duration.hashCode()
        return result
    }

    override fun toString(): String {
        return "VideoAsset(uriString=$uriString4, fullNameWithExtension=$fullNameWithExtension4, mimeType=$mimeType4, date=$date4, duration=$duration)"
    }
}
