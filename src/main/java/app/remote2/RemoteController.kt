/*
 * Sends a remote key either as an infrared pattern or as an input report, chosen by the session
 * state name saved in preferences. Every instance routes sendCommand to the companion's
 * sendRemoteCommand, which looks the key up in a command map shared by all instances. In the IR
 * state, a TalvoLin kept in TalvoLinHolder turns the hex command into a pattern and transmits it.
 * In the INPUT state, the command is parsed into an InputReport and dispatched on the input
 * channel. Each path that returns normally calls the callback with null.
 */
package app.remote2

import android.content.Context
import android.os.Build
import app.buttons.ButtonType
import app.cache.CommandCache
import app.callbacks.CallbacksProvider
import app.code.IrCode
import app.common.ConverterTypeNames
import app.common.ReportSection
import app.device.DeviceChecks
import app.device.RemoteFeature
import app.enums.EnumOrdinals
import app.holder.TalvoLinHolder
import app.input.InputChannels
import app.input.InputKey
import app.ir.TalvoLin
import app.keys.KeySender
import app.irlog.IrLogger as TagLogger
import app.pattern.TransmitPattern
import app.remote3.RemoteControlDelegate
import app.report.InputReport
import app.session.SessionStateType
import app.task.ChannelTask
import app.core.Transmitter
import app.tasks.MultiPurposeWorker
import app.util.RemoteAdapterBase
import app.ui.RecyclerAdapterView
import kotlinx.coroutines.delay

class RemoteController : RemoteAdapterBase(),  CallbacksProvider,  KeySender,  RecyclerAdapterView {
    val remoteCallbacks = RemoteControlDelegate().apply { adapterHolder = this@RemoteController }
    val commandCache = CommandCache(20)

    override val cache get() = commandCache
    override val callbacks get() = remoteCallbacks
    override fun getAdapter(): Any = this@RemoteController
    override val powerKeys get() = arrayListOf(ButtonType.POWER)
    override val keyCategories get() = arrayListOf(RemoteFeature.REMOTE, RemoteFeature.TOUCH_PAD, RemoteFeature.MEDIA)


    override suspend fun sendCommand(context: Context, key: String, callback: (Any?) -> Unit) = sendRemoteCommand(this, context, key, callback)

    companion object {
        @JvmField
        var remoteMap: HashMap<String, String>? = null

        suspend fun sendRemoteCommand(controller: RemoteController,  context: Context, key: String, callback: (Any?) -> Unit) {
            // The map is loaded only while it is null, so a null result is fetched again on the
            // next call.
            if (remoteMap == null) remoteMap = com.bumptech.glide.d.p().getHashMap("last_used_remote_map")
            val command = remoteMap?.get(key)
            // A missing or empty command still runs the callback, so the caller is never left
            // waiting.
            if (command == null || command == "") { callback.invoke(null); return }


            // The saved state name must exist and match a SessionStateType constant, otherwise this
            // throws.
            val inputState = SessionStateType.valueOf(com.bumptech.glide.d.p().getString("curr_session_state_name", null)!!)
            if (inputState == SessionStateType.IR) {
                // The first IR command creates the blaster, its logger and worker channel, detects
                // the device type and creates a matching transmitter. Later calls reuse the stored
                // instance.
                if (TalvoLinHolder.instance == null) {
                    val blaster = TalvoLin()
                    val logger = TagLogger(TalvoLin::class.java.simpleName, 0)
                    blaster.logger = logger
                    val channel = MultiPurposeWorker(context, logger)
                    blaster.channel = channel
                    val mode = channel.detectDeviceType()
                    blaster.converterMode = mode
                    channel.createTransmitter(mode)
                    TalvoLinHolder.instance = blaster
                }
                val state = TalvoLinHolder.instance!!
                val patternList = ArrayList<IrCode>()
                val arguments = ArrayList(command.split(" "))
                // Tokens are space-separated hex. The first is dropped, the second is the
                // frequency, and the next two are dropped, leaving the pulses. For example, "0000
                // 006D 0000 0022 ..." gives irFreq 0x6D = 109.
                arguments.removeAt(0); val irFreqHex = arguments.removeAt(0); val irFreq = irFreqHex.toInt(16); arguments.removeAt(0); arguments.removeAt(0)
                // A token that is not hex throws here, because this branch has no catch.
                for (i in arguments.indices) { val byte = arguments[i].toInt(16); arguments[i] = byte.toString() }  // hex values become decimal strings
                // With irFreq 109, the divisor is 26.2958, so 1000000 / 26.2958 ≈ 38028.9,
                // truncated to 38028.
                val pulse = (1000000 / (irFreq * 0.241246)).toInt()
                val c = IntArray(arguments.size) { arguments[it].toInt() }
                patternList.add(IrCode(pulse, c.copyOf()))

                // The result is 4 only when the mode is not 1, the maker is not Samsung, the SDK
                // check is false and the maker is HTC. Every other case gives 2.
                val converterType = if (state.converterMode != 1 && !Build.MANUFACTURER.equals("SAMSUNG", true) && (!DeviceChecks.isRecentSdk() && Build.MANUFACTURER.equals("HTC", true))) 4 else 2
                (state.logger as TagLogger).info("ConverterType: " + ConverterTypeNames.nameOf(converterType))
                // The ordinal picks a layout: raw pulses, pulsesFor(2), or one comma-joined string
                // where frequency 38028 with pulses [1,2] becomes "38028,1,2". The fourth option
                // is pulses padded to an even count, and any other ordinal throws.
                val pattern = Array(patternList.size) { i -> val code = patternList[i]; when (EnumOrdinals.ordinalOf(converterType)) {
                        0 -> TransmitPattern(code.frequency, code.pulses)
                        1 -> TransmitPattern(code.frequency, code.pulsesFor(2))
                        2 -> TransmitPattern(code.frequency, arrayOf<Any>(StringBuilder().apply { append(code.frequency) }
                            .also { in2 -> code.pulses.forEach { value -> in2.append(',').append(value) } }.toString()))
                        // Three pulses become four, with 10 appended; an even count is passed
                        // unchanged.
                        3 -> TransmitPattern(code.frequency, (if (code.pulses.size % 2 == 0) code.pulses else code.pulses.copyOf(code.pulses.size + 1).also { a -> a[code.pulses.size] = 10 }))
                        else -> throw IllegalArgumentException("PatternAdapterType " + ConverterTypeNames.nameOf(converterType) + " not supported") } }
                val channel = state.channel as MultiPurposeWorker
                val logger = channel.secondary as TagLogger
                // Failures to start or transmit are only logged, so the callback below still runs.
                try { (channel.primary as Transmitter).start() } catch (e: Exception) { logger.error("Cannot start transmitter", e) }
                // The stored index is used and then advanced. With the single pattern built here,
                // it is reset to 0 after every send.
                val d = state.nextPatternIndex; state.nextPatternIndex = d + 1
                val current = pattern[d]
                if (state.nextPatternIndex >= pattern.size) state.nextPatternIndex = 0
                try { (channel.primary as Transmitter).transmit(current) } catch (e: Exception) { logger.error("Cannot transmit data", e) }
                callback.invoke(null); return
            }

            // The state name is read again; any state other than IR or INPUT throws.
            if (SessionStateType.valueOf(com.bumptech.glide.d.p().getString("curr_session_state_name", null)!!) != SessionStateType.INPUT) {
                throw RuntimeException("What is this state? For ants? " + SessionStateType.valueOf(com.bumptech.glide.d.p().getString("curr_session_state_name", null)!!))
            }

            // Any token that is not hex, such as the empty token left by a leading or doubled
            // space, makes the whole array empty instead of failing.
            val out: IntArray = try {
                val parts = command.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                IntArray(parts.size) { parts[it].toInt(16) }
            } catch (e: Exception) { IntArray(0) }

            val report = InputReport(out)
            val channel = InputChannels.get(context)
            val sections = report.sections as Array<ReportSection>
            // The report is dispatched only when its first or second section holds at least one
            // key.
            if ((sections[0].keys as Array<InputKey>).size > 0 || (sections[1].keys as Array<InputKey>).size > 0) {
                val task = ChannelTask(3, channel, report)
                // Under the channel's lock, the new task replaces any pending target before
                // dispatch.
                synchronized(channel) {
                    if ((channel.target as ChannelTask?) != null) channel.target = null
                    channel.target = task
                    channel.dispatch()
                }
            }
            // After 380 ms, send(null) goes to the channel obtained with a null context, and only
            // then does the callback run.
            delay(380)
            InputChannels.get(null).send(null)
            callback.invoke(null)
        }

    }
}
