/*
 * Asset for a picked image, with value equality and hashing over its URI, name, MIME type and
 * date.
 */
package media.picker

import java.util.Date

class PhotoAsset(
    val uriString3: String,
    val fullNameWithExtension3: String,
    val mimeType3: String,
    val date3: Date?
) : Asset(
    uriString = uriString3,
    fullNameWithExtension =  fullNameWithExtension3,
    mimeType = mimeType3,
    date = date3
) {
    /**
     * These getters return the constructor values, the same ones passed to Asset. mimeType is not
     * open, so it keeps the base value.
     */
    override val uriString: String
        get() = uriString3

    override val fullNameWithExtension: String
        get() = fullNameWithExtension3

    override val date: Date?
        get() = date3

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A PhotoAsset never equals a VideoAsset or a DocumentAsset, even for the same URI.
        if (other !is PhotoAsset) return false

        if (uriString3 != other.uriString3) return false
        if (fullNameWithExtension3 != other.fullNameWithExtension3) return false
        if (mimeType3 != other.mimeType3) return false
        if (date3 != other.date3) return false

        return true
    }

    /**
     * Uses the four fields compared in equals with multiplier 31, so equal photos hash alike; a
     * null date adds 0.
     */
    override fun hashCode(): Int {
        var result = uriString3.hashCode()
        result = 31 * result + fullNameWithExtension3.hashCode()
        result = 31 * result + mimeType3.hashCode()
        result = 31 * result + (date3?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PhotoAsset(" +
                "uriString=$uriString3, " +
                "fullNameWithExtension=$fullNameWithExtension3, " +
                "mimeType=$mimeType3, " +
                "date=$date3)"
    }
}
