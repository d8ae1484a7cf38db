/*
 * Checks that CommandRegistration.processTextCommand turns spoken phrases into voice command
 * objects, compared by equality with commands built from their intents. The phrases cover volume
 * with a count, mute, navigation, media keys, power, opening an app, search, typed text and free
 * text. A command word with nothing after it falls back to the default command, which carries that
 * word.
 */
package voice

import app.remote.command.VoiceCommandAppSearch
import app.remote.command.VoiceCommandButtonNavigation
import app.remote.command.VoiceCommandChangeVolume
import app.remote.command.VoiceCommandDefaultFallback
import app.remote.command.VoiceCommandMediaPlaybackButton
import app.remote.command.VoiceCommandOpenApp
import app.remote.command.VoiceCommandSendPower
import app.remote.command.VoiceCommandText
import org.junit.Assert.assertEquals
import org.junit.Test

/** The phrase rules: each kind of phrase becomes the command that the dispatcher sends. */
class CommandRegistrationTest {

    @Test
    fun phrasesBecomeTheirCommands() {
        val rules = CommandRegistration
        // "3 times" becomes a count of 3; "mute" alone gets a count of 1.
        assertEquals(VoiceCommandChangeVolume(ChangeVolumeIntent("vol_up", 3)), rules.processTextCommand("Volume up 3 times"))
        assertEquals(VoiceCommandChangeVolume(ChangeVolumeIntent("mute", 1)), rules.processTextCommand("mute"))
        assertEquals(VoiceCommandButtonNavigation(ButtonNavigationIntent("left")), rules.processTextCommand("go left"))
        // "OK" maps to the select key, not to typed text.
        assertEquals(VoiceCommandButtonNavigation(ButtonNavigationIntent("select")), rules.processTextCommand("OK"))
        assertEquals(VoiceCommandMediaPlaybackButton(MediaPlaybackIntent("ff")), rules.processTextCommand("fast forward"))
        assertEquals(VoiceCommandSendPower(SendPowerIntent(PowerAction.OFF, null)), rules.processTextCommand("power off"))
        assertEquals(VoiceCommandOpenApp(OpenAppIntent("YouTube Kids")), rules.processTextCommand("open YouTube Kids"))
        // Trailing punctuation is dropped: "cats!" becomes "cats".
        assertEquals(VoiceCommandAppSearch(AppSearchIntent("cats")), rules.processTextCommand("search for cats!"))
        assertEquals(VoiceCommandText(TextIntent("hello")), rules.processTextCommand("type hello"))
        // A phrase that matches no rule becomes an app search for the whole phrase.
        assertEquals(VoiceCommandAppSearch(AppSearchIntent("cooking shows")), rules.processTextCommand("cooking shows"))
    }

    @Test
    fun aCommandWordAloneFallsBack() {
        // With no argument after "open" or "volume", the word itself is kept as fallback text.
        assertEquals(VoiceCommandDefaultFallback(DefaultFallbackIntent("open")), CommandRegistration.processTextCommand("open"))
        assertEquals(VoiceCommandDefaultFallback(DefaultFallbackIntent("volume")), CommandRegistration.processTextCommand("volume"))
    }
}
