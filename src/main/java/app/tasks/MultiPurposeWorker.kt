/*
 * Drives several unrelated roles from one class: infrared transmitter setup and detection, a
 * voice-command dialog, PCM audio playback of wave patterns, cast sessions and a touchpad strip
 * editor. The constructor used and kind decide what the untyped holder, secondary and primary
 * fields contain, and each method casts those fields to the types its own role expects. For
 * playback, setSession stores a PatternQueue in primary, and releaseIfIdle then passes that
 * queue's next playback to newFuture. newFuture keeps the player in secondary, so further
 * releaseIfIdle calls return early until secondary is cleared. The voice dialog keeps its
 * RecognitionState in primary and its DialogCallback in secondary, and updateUi and showPhase
 * change both.
 */
package app.tasks

import android.content.Context
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import status.NoStatus
import app.buffers.ByteArrayBuilder
import app.cast3.CastSessionHelper
import app.core.Transmitter
import databinding.VoiceDialogBinding
import app.detection.TransmitterDetector
import app.detectors.FeatureDetector
import app.detectors.ManufacturerDetector
import app.dispatch.PhoneIrFeatures
import app.dispatch.TransmitterTypes
import app.dispatch.WavePattern
import app.dispatch2.RecognitionResultSuspend
import app.dispatch2.RecognizingStateSuspend
import app.dispatch2.StateLambda
import app.dispatch2.VoiceCommandHost
import app.irlog.IrLogger
import app.ui.RecyclerAdapterView
import app.remote.audio.AudioFocusHandler
import app.remote.audio.PcmPlaybackHandler
import app.remote.ui3.VoiceCommandView
import app.remote.ui3.VoiceDialogListener
import media.picker.PhotoAsset
import app.signals.PulsePair
import app.synth.SineSynth
import app.topstrip.StripActionListener
import app.topstrip.StripListener
import app.cast2.CastMediaCoroutine
import app.remote.command.ClickCallback
import app.dialog.callback.DialogCallback
import app.voicestate.RecognitionState
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tasks.PatternQueue
import app.ui2.TouchPadFragment
import stripeditor.StripEditorView
import java.util.Arrays

class MultiPurposeWorker : VoiceDialogListener, StripListener, StripActionListener {
    // Selects which of the merged behaviours this instance provides.
    @JvmField
    val kind: Int
    /**
     * Role-dependent value: a RecognitionState, PatternQueue, Transmitter, or a MutableLiveData
     * that starts at NoStatus.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Role-dependent value: an IrLogger, PcmPlaybackHandler, DialogCallback or CastSessionHelper.
     */
    @JvmField
    var secondary: Any? = null
    /**
     * Role-dependent owner: a Context, VoiceCommandHost, TouchPadFragment, AudioFocusHandler or
     * RecyclerAdapterView.
     */
    @JvmField
    var holder: Any? = null

    /**
     * flag is not stored, so holder, secondary and primary all stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(holder: Any?, kind: Int) {
        this.kind = kind
        this.holder = holder
    }

    /**
     * Arguments are stored in reverse order: first goes to holder and third to primary.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        holder = first
        secondary = second
        primary = third
    }

    /**
     * createTransmitter and detectDeviceType cast holder to Context and secondary to IrLogger, so
     * they need an instance built this way.
     */
    constructor(context: Context, logger: IrLogger) {
        this.kind = 4
        this.holder = context
        this.secondary = logger
        Log.w("IR", "InfraRed v3.3")
        logger.info("InfraRed v3.3")
    }

    constructor(destinationProvider: RecyclerAdapterView) {
        this.kind = 10
        holder = destinationProvider
        // The helper is given this before primary is assigned on the next line.
        secondary = CastSessionHelper(this)
        primary = MutableLiveData<Any?>(NoStatus)
    }

    /**
     * Returns without doing anything while a player is held in secondary. Otherwise it hands the
     * queue's next playback to newFuture, and if that yields no player the queue is dropped. It is
     * synchronized with setSession, so these steps never interleave on one instance.
     */
    @JvmName("releaseIfIdle")
    @Synchronized
    fun releaseIfIdle() {
        if (secondary as PcmPlaybackHandler? != null) return

        val sessionToRelease = primary as PatternQueue?

        if (sessionToRelease != null && !newFuture(sessionToRelease.nextPlayback())) {
            if (primary as PatternQueue? != null) {
                primary = null
            }
        }
    }

    fun dismissStrip(topStripView: TopStripView) {
        topStripView.setExpanded(false)
        // The editor is the first child of the touchpad's overlay container. A missing link or a
        // first child that isn't a StripEditorView skips hiding.
        val shadowView = (holder as TouchPadFragment?)
            ?.let { it.binding }
            ?.let { it.container as ConstraintLayout? }
            ?.children
            ?.firstOrNull() as? StripEditorView
        shadowView?.hide()
    }

    /**
     * While listening or loading, a tap cancels recognition: the state goes to IDLE, the callback
     * is notified but kept, the server_error text is shown on the mic button and the dialog stays
     * open. In any other state, the sine animation stops, the callback is notified and cleared,
     * and the dialog is dismissed.
     */
    fun handleDialogTap(input: VoiceCommandView) {
        val state = primary as RecognitionState?
        if (state == RecognitionState.LISTENING || state == RecognitionState.LOADING) {
            primary = RecognitionState.IDLE
            updateUi(false, false, true)
            showPhase(input.context.getString(R.string.server_error))

            return
        }

        updateUi(true, true, true)
        input.dismiss(true)
    }

    /** The mic: listening starts once the app may record audio (StateLambda kind 0). */
    override fun onMicClicked(view: VoiceCommandView) {
        StateLambda(view, this, view, 0).invoke(null)
    }

    override fun onCancelClicked(view: VoiceCommandView) {
        handleDialogTap(view)
    }

    /** Listening stops without closing the session, so what was heard is still recognised. */
    override fun onStateClicked(view: VoiceCommandView?) {
        updateUi(false, false, false)
    }

    /**
     * Without a VoiceCommandHost the error is ignored. Otherwise the result is handled on the main
     * thread in the host's lifecycleScope, so it is cancelled if the host is destroyed.
     */
    fun onRecognitionError(input: Exception) {
        val lifecycleOwner = holder as VoiceCommandHost? ?: return
        lifecycleOwner.lifecycleScope.launch(
            Dispatchers.Main,
            block = RecognitionResultSuspend(this, input)
        )
    }

    /**
     * The player is stored even when it is null, which lets releaseIfIdle run again. The music
     * volume is only ever raised, never lowered: with a max of 15 and volumePercent 60, the target
     * is 15*60/100 = 9 by integer division. A current volume of 5 is set to 9, and 12 is left as
     * it is. Any non-null player returns true, and one without a track is completed at once.
     */
    fun newFuture(player: PcmPlaybackHandler?): Boolean {
        secondary = player
        return if (player != null) {
            player.listener = this
            if (player.track != null) {
                val pcmAudioPlayer = player.focusHandler
                val audioManager = pcmAudioPlayer.audioManager
                val targetVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * pcmAudioPlayer.volumePercent / 100
                val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                if (currentVolume < targetVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                }
                audioManager.requestAudioFocus(pcmAudioPlayer, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                Log.d("AudioWave", "Playback duration ${player.durationMs}ms")
                player.track.play()
            } else player.complete()
            true
        } else {
            false
        }
    }

    /**
     * The new queue replaces the old one and playback is tried right away. If a player is still
     * held, the queue waits for a later releaseIfIdle.
     */
    @JvmName("setSession")
    @Synchronized
    fun setSession(session: PatternQueue?) {
        if (primary as PatternQueue? != null) {
            primary = null
        }
        primary = session
        releaseIfIdle()
    }

    /**
     * If no dialog is found, it returns before the state is reset.
     */
    fun showPhase(phase: String) {
        val d = findDialog() ?: return
        primary = RecognitionState.IDLE

        d.setMicBtnPhase(phase)
    }

    /**
     * The state becomes LISTENING even when there is no host and nothing is launched.
     */
    fun startListening(dialog: VoiceCommandView) {
        primary = RecognitionState.LISTENING
        val owner = holder as VoiceCommandHost? ?: return
        owner.lifecycleScope.launch(
            Dispatchers.Main,
            block = RecognizingStateSuspend(this, dialog)
        )
    }

    /**
     * progress stops the sine animation by removing its runnable. The callback in secondary gets
     * onClose(recordingUi) on every call until btn clears it.
     */
    fun updateUi(
        progress: Boolean,
        btn: Boolean,
        recordingUi: Boolean
    ) {
        if (progress) {
            val dialog = findDialog()

            (dialog?.binding as VoiceDialogBinding?)?.sineView?.apply {
                removeCallbacks(animationRunnable)
            }
        }
        (secondary as DialogCallback?)?.onClose(recordingUi)
        if (btn) secondary = null
    }

    suspend fun runTransmit(
        target: Context,
        device: PhotoAsset,
        text: String,
        cmd: ClickCallback
    ) {
        // Suspends the caller until the cast work finishes on the main thread.
        withContext(Dispatchers.Main, CastMediaCoroutine(this, cmd, target, device, text))
    }

    /**
     * Creates the transmitter at most once. If creation throws, the error is logged and primary
     * stays null, so a later call tries again. Once created, further calls only log a warning.
     */
    fun createTransmitter(logId: Int) {
        val currentTransmitter = primary as Transmitter?
        val logger = secondary as IrLogger

        if (currentTransmitter == null) {
            try {
                primary = Transmitter.create(
                    logId, logger, holder as Context
                )
            } catch (e: Exception) {
                logger.error(
                    "Error on create transmitter: " + TransmitterTypes.nameOf(logId), e
                )
            }
        } else {
            Log.w(
                logger.tag,
                "Transmitter already created!"
            )
        }
    }

    fun detectDeviceType(): Int {
        val castDeviceWrappers = mutableListOf<TransmitterDetector>()
        val headSetDetector = FeatureDetector(1)
        val nativeDeviceDetector = FeatureDetector(2)
        val logger = secondary as IrLogger
        val logId = 10
        val context = holder as Context
        val featuresWrapper = PhoneIrFeatures(logId, context, logger, false)
        logger.info("Build.MANUFACTURER: ${Build.MANUFACTURER}")

        castDeviceWrappers.add(ManufacturerDetector().apply { threshold = 5 })
        castDeviceWrappers.add(headSetDetector)
        castDeviceWrappers.add(nativeDeviceDetector)
        castDeviceWrappers.add(FeatureDetector(0))

        logger.info("Detection started")

        // Detectors are checked in the order they were added: manufacturer with threshold 5, then
        // feature detectors 1, 2 and 0. The first match supplies the type, and 1 is returned when
        // none matches.
        val deviceType = castDeviceWrappers.firstOrNull { it.matches(featuresWrapper) }
            ?.transmitterType()
            ?: 1

        logger.info("Detection result: ${TransmitterTypes.nameOf(deviceType)}")
        return deviceType
    }

    fun queryForQueue(): LifecycleCoroutineScope? {
        val ownerScope = holder as VoiceCommandHost?
        return if (ownerScope != null) ownerScope.lifecycleScope else null
    }

    /**
     * Returns null when there is no host or no root view. A view tagged 9801 that is not a
     * VoiceCommandView makes the cast throw.
     */
    fun findDialog(): VoiceCommandView? {
        val owner = holder as VoiceCommandHost? ?: return null
        val root = owner.getScreenBinding().root ?: return null
        return root.findViewWithTag<View>(9801) as VoiceCommandView?
    }

    companion object {
        @JvmStatic
        fun buildPlayback(worker: MultiPurposeWorker, pattern: WavePattern?): PcmPlaybackHandler? {
            val focusHandler = worker.holder as AudioFocusHandler
            val sampleRate = Math.max(AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_VOICE_CALL), 44100)
            val output = ByteArrayBuilder()
            output.bytes = ByteArray(1)
            output.size = 0
            if (pattern != null) {
                val unitSamples = pattern.length / 2
                val synth = SineSynth()
                synth.phase = 0
                synth.sampleRate = sampleRate
                synth.unitSamples = unitSamples
                // 95% of the 16-bit full scale
                synth.amplitude = (Math.min(Math.max(0.95, 0.0), 1.0) * 32768.0).toInt()
                val pulses = pattern.pulses as Array<PulsePair>
                for (pulse in pulses) {
                    output.append(synth.render((pulse.high + 1) / 2, 1))
                    output.append(synth.render((pulse.low + 1) / 2, 3))
                }
            }
            // Trims the buffer to the bytes actually written.
            val bytes = Arrays.copyOf(output.bytes, output.size)
            // A null pattern or one with no pulses produces no bytes, so null is returned instead
            // of a silent handler.
            return if (bytes.size > 0) PcmPlaybackHandler(focusHandler, sampleRate, bytes) else null
        }

    }
}
