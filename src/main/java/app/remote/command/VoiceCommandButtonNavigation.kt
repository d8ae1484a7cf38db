/*
 * Voice command wrapping a ButtonNavigationIntent; equality follows that intent.
 */
package app.remote.command

import voice.ButtonNavigationIntent

data class VoiceCommandButtonNavigation(val intent: ButtonNavigationIntent) : VoiceCommand()
