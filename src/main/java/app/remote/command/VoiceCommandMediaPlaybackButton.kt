/*
 * Voice command wrapping a MediaPlaybackIntent; equality follows the wrapped intent.
 */
package app.remote.command

import voice.MediaPlaybackIntent

data class VoiceCommandMediaPlaybackButton(val intent: MediaPlaybackIntent) : VoiceCommand()
