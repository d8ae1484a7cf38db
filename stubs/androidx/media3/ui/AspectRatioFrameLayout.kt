// Stand-in for androidx.media3's AspectRatioFrameLayout (not served by the registries here): only
// its resize modes.
package androidx.media3.ui

object AspectRatioFrameLayout {
    const val RESIZE_MODE_FIT = 0
    const val RESIZE_MODE_FILL = 3
}
