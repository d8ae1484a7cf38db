/*
 * RemoteController sends remote-control requests to a TV through the connector held by
 * controller.manager and reports each outcome through a callback instead of a return value. Each
 * method reads controller.manager.connector again on every call, and most of them report an
 * Exception when it is null. sendText and sendKey also refuse to run until properties is set.
 * controller is lateinit, so it must be assigned before any method here is called. sendKey turns
 * key names into numeric codes for manager.sendCommand and passes a few special keys and single
 * characters to the connector directly.
 */
package app.remote5

import android.content.Context
import app.remote.net.ConnectionCallbacks
import app.remote.net.ConnectionSetupCoroutine
import app.remote.net.ConnectorType
import kotlinx.coroutines.CompletableDeferred
import java.util.regex.Pattern
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import platform.PlatformType

class RemoteController {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and every
     * method reads it first.
     */
    lateinit var controller: ConnectionCallbacks
    var bluetoothAddresses: List<String>? = null
    var connectResult: CompletableDeferred<Exception?>? = null
    var connectorType: ConnectorType? = null
    /**
     * Only checked for null here: while it is null, sendText and sendKey report an Exception and
     * send nothing.
     */
    var properties: DeviceProperties? = null
    /** The view model whose screen hears this controller's results. */
    var viewModel: RemoteViewModel? = null

    /**
     * What the callback receives comes from connector.acknowledge when a connector exists, and is
     * null otherwise.
     */
    suspend fun connect(callback: (Any?) -> Unit) {
        val onConnect: (Any?) -> Unit = { callback(it) }
        val connector = controller.manager.connector
        if (connector == null) {
            // Without a connector the callback gets no result
            onConnect(null)
        } else {
            connector.acknowledge(onConnect)
        }
    }

    suspend fun getPlatformType(callback: (Any?) -> Unit) {
        val connector = controller.manager.connector
        // Both a missing connector and one that reports itself not connected lead to the same
        // "disconnected" failure.
        if (connector != null && connector.isConnected()) {
            // The connector's kind decides the platform
            val platformType = when (connector.connectorType()?.ordinal) {
                0 -> PlatformType.USER_PLATFORM_ANDROID_TV_POLO
                1 -> PlatformType.USER_PLATFORM_GOOGLE_TV_1
                else -> throw NoWhenBranchMatchedException()
            }
            // The platform arrives wrapped in a Result, so callers must unwrap it, unlike the
            // plain values the other methods pass.
            callback(Result.success(platformType))
        } else {
            callback(Result.failure<Any>(Exception("disconnected")))
        }
    }

    /**
     * Gives [callback] the apps the TV offers (a list of AgtvListItem), or an Exception when no
     * connector is set.
     */
    suspend fun fetchAppListOrOpenApps(context: Context, callback: (Any?) -> Unit) {
        val connector = controller.manager.connector
        if (connector == null) {
            callback(Exception("Error: device not connected"))
            return
        }
        // The app list is handed on exactly as the connector produces it.
        connector.fetchStreamingApps { apps -> callback(apps) }
    }

    /** Opens the app whose link or package is [appId] on the TV. */
    suspend fun sendAppById(appId: String, callback: (Exception?) -> Unit) {
        val connector = controller.manager.connector
        // The connector alone delivers the open-app outcome to the callback.
        if (connector == null) callback(Exception("Error: device not connected"))
        else connector.openApp(appId, callback)
    }

    suspend fun sendText(text: String, callback: (Any?) -> Unit) {
        val props = properties
        // Only the presence of properties is checked. Its contents are not used on this path.
        if (props == null) {
            callback(Exception("ERROR: Missing resources!"))
            return
        }

        // ConnectionSetupCoroutine, built from controller, text and callback, runs as the block on
        // the IO dispatcher. sendText suspends until it finishes, and the callback is reached only
        // through it.
        withContext(
            Dispatchers.IO,
            ConnectionSetupCoroutine(controller, text, callback))
    }

    suspend fun sendKey(key: String, callback: (Any?) -> Unit) {
        val props = properties
        // This check comes before the key is looked at, so every key, even one that needs no
        // properties, fails with "No props" while properties is null.
        if (props == null) {
            callback(Exception("No props"))
            return
        }

        val manager = controller.manager
        when (key) {
            "general_menu", "general_settings" -> {
                // Menu and settings both send code 3 through connector.sendKey with a true flag.
                // general_home also uses 3, but goes through manager.sendCommand.
                val connector = manager.connector
                if (connector == null) callback(Exception("Error: device not connected"))
                else connector.sendKey(3, true, callback)
            }

            // Special key: power
            "general_power" -> {
                // Power is the only key sent with pressPower and no numeric code.
                val connector = manager.connector
                if (connector == null) callback(Exception("Error: device not connected"))
                else connector.pressPower(callback)
            }

            // Android keycodes
            "general_3d_mode" -> manager.sendCommand(206, callback) // KEYCODE_3D_MODE
            "color_blue" -> manager.sendCommand(186, callback) // KEYCODE_PROG_BLUE
            "channel_chan_down" -> manager.sendCommand(167, callback) // KEYCODE_CHANNEL_DOWN
            "channel_chan_up" -> manager.sendCommand(166, callback) // KEYCODE_CHANNEL_UP
            "channel_prch" -> manager.sendCommand(229, callback) // KEYCODE_LAST_CHANNEL
            "channel_0" -> manager.sendCommand(7, callback) // KEYCODE_0
            "channel_1" -> manager.sendCommand(8, callback) // KEYCODE_1
            "channel_2" -> manager.sendCommand(9, callback) // KEYCODE_2
            "channel_3" -> manager.sendCommand(10, callback) // KEYCODE_3
            "channel_4" -> manager.sendCommand(11, callback) // KEYCODE_4
            "channel_5" -> manager.sendCommand(12, callback) // KEYCODE_5
            "channel_6" -> manager.sendCommand(13, callback) // KEYCODE_6
            "channel_7" -> manager.sendCommand(14, callback) // KEYCODE_7
            "channel_8" -> manager.sendCommand(15, callback) // KEYCODE_8
            "channel_9" -> manager.sendCommand(16, callback) // KEYCODE_9
            "color_yellow" -> manager.sendCommand(185, callback) // KEYCODE_PROG_YELLOW
            "general_contents_menu" -> manager.sendCommand(256, callback) // KEYCODE_TV_CONTENTS_MENU
            "general_brightness_down" -> manager.sendCommand(220, callback) // KEYCODE_BRIGHTNESS_DOWN
            "general_brightness_up" -> manager.sendCommand(221, callback) // KEYCODE_BRIGHTNESS_UP
            "general_back" -> manager.sendCommand(4, callback) // KEYCODE_BACK
            "general_cc" -> manager.sendCommand(175, callback) // KEYCODE_CAPTIONS
            "general_delete" -> manager.sendCommand(67, callback) // KEYCODE_DEL
            "general_dvr" -> manager.sendCommand(173, callback) // KEYCODE_DVR
            "general_esc" -> manager.sendCommand(111, callback) // KEYCODE_ESCAPE
            "general_exit" -> manager.sendCommand(4, callback)
            "general_guide" -> manager.sendCommand(172, callback) // KEYCODE_GUIDE
            "general_help" -> manager.sendCommand(259, callback) // KEYCODE_HELP
            "general_zoom_in" -> manager.sendCommand(168, callback) // KEYCODE_ZOOM_IN
            "general_zoom_out" -> manager.sendCommand(169, callback) // KEYCODE_ZOOM_OUT
            "general_home" -> manager.sendCommand(3, callback) // KEYCODE_HOME
            "general_info" -> manager.sendCommand(165, callback) // KEYCODE_INFO
            "color_green" -> manager.sendCommand(184, callback) // KEYCODE_PROG_GREEN
            "general_return" -> manager.sendCommand(4, callback)
            "general_search" -> manager.sendCommand(84, callback) // KEYCODE_SEARCH
            "general_eject" -> manager.sendCommand(129, callback) // KEYCODE_MEDIA_EJECT
            "general_radio_service" -> manager.sendCommand(232, callback) // KEYCODE_TV_RADIO_SERVICE
            "volume_vol_down" -> manager.sendCommand(25, callback) // KEYCODE_VOLUME_DOWN
            "volume_vol_up" -> manager.sendCommand(24, callback) // KEYCODE_VOLUME_UP
            "volume_mute" -> manager.sendCommand(91, callback) // KEYCODE_MUTE
            "color_red" -> manager.sendCommand(183, callback) // KEYCODE_PROG_RED
            "navigation_select" -> manager.sendCommand(23, callback) // KEYCODE_DPAD_CENTER
            "navigation_down" -> manager.sendCommand(20, callback) // KEYCODE_DPAD_DOWN
            "navigation_left" -> manager.sendCommand(21, callback) // KEYCODE_DPAD_LEFT
            "navigation_right" -> manager.sendCommand(22, callback) // KEYCODE_DPAD_RIGHT
            "navigation_up" -> manager.sendCommand(19, callback) // KEYCODE_DPAD_UP
            "media_start" -> manager.sendCommand(88, callback) // KEYCODE_MEDIA_PREVIOUS
            "media_play" -> manager.sendCommand(126, callback) // KEYCODE_MEDIA_PLAY
            "media_end" -> manager.sendCommand(87, callback) // KEYCODE_MEDIA_NEXT
            "media_stop" -> manager.sendCommand(86, callback) // KEYCODE_MEDIA_STOP
            "media_pause" -> manager.sendCommand(127, callback) // KEYCODE_MEDIA_PAUSE
            "general_teletext" -> manager.sendCommand(233, callback) // KEYCODE_TV_TELETEXT
            "general_tv" -> manager.sendCommand(170, callback) // KEYCODE_TV
            "general_timer_programming" -> manager.sendCommand(258, callback) // KEYCODE_TV_TIMER_PROGRAMMING
            "media_rew" -> manager.sendCommand(89, callback) // KEYCODE_MEDIA_REWIND
            "media_ff" -> manager.sendCommand(90, callback) // KEYCODE_MEDIA_FAST_FORWARD

            // Text: single characters only
            else -> {
                // Anything not in the table must be exactly one character from the pattern: a
                // letter, digit, comma, whitespace, '#', '-' or '.'. For example, "a" passes, "ab"
                // fails the length test, and "@" fails the pattern. The empty string passes the
                // length test but fails the pattern, because '+' needs at least one character.
                if (key.length > 1 || !Pattern.compile("[\\p{Alnum},\\s#\\-.]+").matcher(key).matches()) {
                    // Rejected keys report null rather than an Exception, and nothing is sent to
                    // the TV.
                    callback(null)
                    return
                }
                // The connector is read only after the character has passed validation, so invalid
                // input never reaches the connection check.
                val connector = manager.connector
                if (connector == null) callback(Exception("Error: device not connected"))
                else connector.sendText(key, callback)
            }
        }
    }
}
