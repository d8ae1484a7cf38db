/*
 * Voice command wrapping a SendPowerIntent; equality follows the wrapped intent.
 */
package app.remote.command

import voice.SendPowerIntent

data class VoiceCommandSendPower(val intent: SendPowerIntent) : VoiceCommand()
