/*
 * Voice command wrapping a TextIntent; equality follows the wrapped intent.
 */
package app.remote.command

import voice.TextIntent

data class VoiceCommandText(val intent: TextIntent) : VoiceCommand()
