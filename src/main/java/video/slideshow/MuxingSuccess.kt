/*
 * Result value holding the File produced by a muxing run.
 */
package video.slideshow

import java.io.File

data class MuxingSuccess(val file: File)
