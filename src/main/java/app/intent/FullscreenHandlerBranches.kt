// The else branches of FullscreenHandler.enterFullscreen and exitFullscreen (the YouTube player
// view's own fullscreen listener list, through its internal field). Only mode 0 is built
// (InstructionsActivityNew), and the player library keeps that list to itself. This file stays
// out of the build (README).
package app.intent

// fun enterFullscreen(fullscreenView: View, exitFullscreen: DispatchLambda) { when (mode) {
            else -> { // YouTubePlayerView
                // target must be a YouTubePlayerView, or this throws ClassCastException before the
                // check below.
                val ytView = target as YouTubePlayerView
                // At least one listener must be registered. Each listener receives the fullscreen
                // view in turn.
                if (ytView.a.isEmpty()) {
                    // The check comes before any listener runs, so on this throw no listener has
                    // been called.
                    throw IllegalStateException("To enter fullscreen you need to first register a FullscreenListener.")
                }
                // Listeners run in list order with the same view and exit callback; one that
                // throws stops the rest.
                for (listener in ytView.a as ArrayList<FullscreenHandler>) {
                    listener.enterFullscreen(fullscreenView, exitFullscreen)
                }
            }
// } }
// fun exitFullscreen() { when (mode) {
            else -> { // YouTubePlayerView
                val ytView = target as YouTubePlayerView
                // Same rule as on entry: this throws when no listener is registered.
                if (ytView.a.isEmpty()) {
                    throw IllegalStateException("To enter fullscreen you need to first register a FullscreenListener.")
                }
                // Each listener is told to exit in list order, and unlike entry no view or
                // callback is passed.
                for (listener in ytView.a as ArrayList<FullscreenHandler>) {
                    listener.exitFullscreen()
                }
            }
// } }
