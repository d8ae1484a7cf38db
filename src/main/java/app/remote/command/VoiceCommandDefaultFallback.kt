/*
 * Voice command wrapping a DefaultFallbackIntent; equality follows that intent.
 */
package app.remote.command

import voice.DefaultFallbackIntent

data class VoiceCommandDefaultFallback(val intent: DefaultFallbackIntent) : VoiceCommand()
