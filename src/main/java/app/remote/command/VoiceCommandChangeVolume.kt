/*
 * Voice command wrapping a ChangeVolumeIntent; equality follows the wrapped intent.
 */
package app.remote.command

import voice.ChangeVolumeIntent

data class VoiceCommandChangeVolume(val intent: ChangeVolumeIntent) : VoiceCommand()
