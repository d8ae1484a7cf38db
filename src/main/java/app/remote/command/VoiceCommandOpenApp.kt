/*
 * Voice command wrapping an OpenAppIntent; equality follows the wrapped intent.
 */
package app.remote.command

import voice.OpenAppIntent

data class VoiceCommandOpenApp(val intent: OpenAppIntent) : VoiceCommand()
