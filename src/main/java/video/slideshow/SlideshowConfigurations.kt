/*
 * Encoder settings with defaults: 1280×720 AVC at 15 fps, 3,000,000 bit/s, five seconds per image.
 */
package video.slideshow

data class SlideshowConfigurations(
    val videoWidth: Int = 1280,
    val videoHeight: Int = 720,
    val mimeType: String = "video/avc",
    val framesPerSecond: Float = 15f,
    val bitrate: Int = 3000000,
    val iFrameInterval: Int = 100,
    val secondsForEachImage: Int = 5
)
