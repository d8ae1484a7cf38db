/*
 * Wraps the exception from a failed muxing run as a result value.
 */
package video.slideshow

data class MuxingError(val exception: Exception)
