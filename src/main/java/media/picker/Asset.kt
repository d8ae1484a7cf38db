/*
 * Serializable base for picked media: a URI string, a display name, a MIME type and an optional
 * date.
 */
package media.picker

import java.io.Serializable
import java.util.Date

abstract class Asset(
    open val uriString: String,
    open val fullNameWithExtension: String,
    val mimeType: String,
    open val date: Date?
) : Serializable
