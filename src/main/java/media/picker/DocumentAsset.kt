/*
 * Asset for a single picked document that adds its byte size and a mutable page title, with value
 * equality over every field.
 */
package media.picker

import java.util.Date

class DocumentAsset(
    val fileSize: Long,
    val uriString2: String,
    val fullNameWithExtension2: String,
    val mimeType2: String,
    val date2: Date?,
) : Asset(uriString2, fullNameWithExtension2, mimeType2, date2) {
    /**
     * It is set after construction and included in equals and hashCode, so changing it alters an
     * instance's hash while it is stored in a hash set or as a map key.
     */
    var castedPageTitle: String? = null

    /**
     * Equal only to another DocumentAsset with the same URI, name, size, MIME type, date and page
     * title.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentAsset) return false

        if (uriString2 != other.uriString2) return false
        if (fullNameWithExtension2 != other.fullNameWithExtension2) return false
        if (fileSize != other.fileSize) return false
        if (mimeType2 != other.mimeType2) return false
        if (date2 != other.date2) return false
        if (castedPageTitle != other.castedPageTitle) return false

        return true
    }

    /**
     * Combines the same six fields with multiplier 31; a null date or title adds 0.
     */
    override fun hashCode(): Int {
        var result = uriString2.hashCode()
        result = 31 * result + fullNameWithExtension2.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + mimeType2.hashCode()
        result = 31 * result + (date2?.hashCode() ?: 0)
        result = 31 * result + (castedPageTitle?.hashCode() ?: 0)
        return result
    }

    /**
     * The labels name the fields as the original file's URI, name, size, MIME type and date.
     */
    override fun toString(): String {
        return "DocumentAsset(" +
                "originalFileUriString=$uriString2, " +
                "originalFileName=$fullNameWithExtension2, " +
                "originalFileSize=$fileSize, " +
                "originalFileMimeType=$mimeType2, " +
                "originalFileDate=$date2, " +
                "castedPageTitle=$castedPageTitle)"
    }
}
