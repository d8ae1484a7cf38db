/*
 * Voice command wrapping an AppSearchIntent; equality follows the wrapped intent.
 */
package app.remote.command

import voice.AppSearchIntent

data class VoiceCommandAppSearch(val intent: AppSearchIntent) : VoiceCommand()
