/*
 * Maps a recognised phrase to one VoiceCommand by trying rules in a fixed order: volume, then
 * power, then navigation (one word, or go/move/press plus a key), then media keys, then open,
 * search and type. Any other phrase becomes an app search for the whole phrase. Matching uses
 * lower-cased words with punctuation removed, while the arguments passed on keep the words as
 * spoken. Empty input, volume without a direction, and command words with nothing after them give
 * a DefaultFallbackIntent.
 */
package voice

import app.remote.command.VoiceCommand
import app.remote.command.VoiceCommandAppSearch
import app.remote.command.VoiceCommandButtonNavigation
import app.remote.command.VoiceCommandChangeVolume
import app.remote.command.VoiceCommandDefaultFallback
import app.remote.command.VoiceCommandMediaPlaybackButton
import app.remote.command.VoiceCommandOpenApp
import app.remote.command.VoiceCommandSendPower
import app.remote.command.VoiceCommandText
import java.util.Locale

/**
 * The rules that turn a recognised phrase into the voice command that RemoteCommandDispatcher
 * sends: volume, power, navigation and media keys, "open", "search" and "type"; any other phrase
 * is searched for on the TV.
 */
object CommandRegistration {

    /**
     * Maps a spoken word to a key name; several words can share a key, for example ok and enter
     * both give select.
     */
    private val navigation = mapOf(
        "left" to "left", "right" to "right", "up" to "up", "down" to "down",
        "select" to "select", "ok" to "select", "enter" to "select", "back" to "back", "home" to "home",
    )
    /**
     * rewind and forward map to the shorter key names rew and ff.
     */
    private val media = mapOf(
        "play" to "play", "pause" to "pause", "stop" to "stop", "rewind" to "rew", "forward" to "ff",
    )

    fun processTextCommand(text: String): VoiceCommand {
        // Words without punctuation; the lower-case copy is matched, the other keeps the names.
        val words = text.replace(Regex("[^\\p{L}\\p{N}' ]"), " ").trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        // Locale.ROOT keeps lower-casing independent of the device language.
        val lower = words.map { it.lowercase(Locale.ROOT) }
        val phrase = lower.joinToString(" ")
        // A phrase with no letters or digits, such as ?!, has no words and falls back. The rest
        // below also drops "for" after search or find, so "search for cats" keeps cats.
        val first = lower.firstOrNull() ?: return VoiceCommandDefaultFallback(DefaultFallbackIntent(text))
        // What follows the command word, as it was said.
        val rest = words.drop(if (first in listOf("search", "find") && lower.getOrNull(1) == "for") 2 else 1).joinToString(" ")

        // mute anywhere wins over up and down, so "volume up mute" gives mute.
        if (first == "volume" || "mute" in lower) {
            val name = when {
                "mute" in lower -> "mute"
                "up" in lower -> "vol_up"
                "down" in lower -> "vol_down"
                else -> return VoiceCommandDefaultFallback(DefaultFallbackIntent(text))
            }
            // "volume up 3" raises it three steps.
            val count = lower.firstNotNullOfOrNull { it.toIntOrNull() } ?: 1
            // The first word that parses as an integer is used, so "volume up 2 3" presses twice.
            // Hyphens were removed above, so a count is never negative, but a spoken 0 gives 0.
            return VoiceCommandChangeVolume(ChangeVolumeIntent(name, count))
        }
        // Only the words on and off choose the action, so "turn off the TV" gives OFF and "power"
        // alone gives NONE.
        if (first == "power" || phrase.startsWith("turn on") || phrase.startsWith("turn off")) {
            val action = when {
                "on" in lower -> PowerAction.ON
                "off" in lower -> PowerAction.OFF
                else -> PowerAction.NONE
            }
            // errorText is always null from this rule.
            return VoiceCommandSendPower(SendPowerIntent(action, null))
        }
        // "go left", "press ok", "back"
        val key = if (first in listOf("go", "move", "press") && lower.size == 2) lower[1] else if (lower.size == 1) first else null
        // key is the second word after go, move or press in a two-word phrase, or the only word of
        // a one-word phrase. "go left up" has three words and gets no key.
        navigation[key]?.let { return VoiceCommandButtonNavigation(ButtonNavigationIntent(it)) }
        // "fast forward" has two words, so it gets no key and is mapped to forward explicitly.
        // "press play" reaches here with key play.
        media[key ?: if (phrase == "fast forward") "forward" else null]?.let {
            return VoiceCommandMediaPlaybackButton(MediaPlaybackIntent(it))
        }
        // rest keeps the spoken capitals, so "open My App" passes My App as the name.
        when (first) {
            "open", "launch", "start" ->
                return if (rest.isEmpty()) VoiceCommandDefaultFallback(DefaultFallbackIntent(text)) else VoiceCommandOpenApp(OpenAppIntent(rest))
            "search", "find" ->
                return if (rest.isEmpty()) VoiceCommandDefaultFallback(DefaultFallbackIntent(text)) else VoiceCommandAppSearch(AppSearchIntent(rest))
            "type", "write" ->
                return if (rest.isEmpty()) VoiceCommandDefaultFallback(DefaultFallbackIntent(text)) else VoiceCommandText(TextIntent(rest))
        }
        // The whole phrase, with punctuation removed and case kept, becomes a search, so "hello
        // there" searches for hello there.
        return VoiceCommandAppSearch(AppSearchIntent(words.joinToString(" ")))
    }
}
