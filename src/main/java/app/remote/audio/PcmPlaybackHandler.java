/*
 * Plays one in-memory clip of 16-bit stereo PCM once through a static AudioTrack on the music
 * stream, then tears it down. The constructor writes the whole buffer, puts a notification marker
 * on the final frame and registers itself as the position listener, so reaching that marker calls
 * complete(). complete() abandons audio focus through the shared AudioFocusHandler and, only if
 * the attached MultiPurposeWorker still holds this handler as its secondary, releases the track
 * and detaches both sides under the worker's lock.
 */
package app.remote.audio;

import app.tasks.MultiPurposeWorker;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public final class PcmPlaybackHandler implements AudioTrack.OnPlaybackPositionUpdateListener {
    public final AudioFocusHandler focusHandler;
    /**
     * Clip length in milliseconds; stays 0 when the buffer is empty.
     */
    public int durationMs;
    /**
     * Worker whose secondary slot points at this handler during playback; when null, complete()
     * only abandons focus.
     */
    public MultiPurposeWorker listener;
    /**
     * Null if the constructor got an empty buffer, and set back to null once complete() releases
     * it.
     */
    public AudioTrack track;

    public PcmPlaybackHandler(AudioFocusHandler audioFocusHandler, int sampleRate, byte[] pcm) {
        this.focusHandler = audioFocusHandler;
        if (pcm.length > 0) {
            // 16-bit stereo PCM: 4 bytes per frame; the marker sits on the last frame.
            int length = pcm.length / 4;
            // MODE_STATIC with a buffer size of exactly pcm.length means the whole clip is written
            // up front, as the write below does.
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, pcm.length,
                    AudioTrack.MODE_STATIC);
            this.track = audioTrack;
            audioTrack.setAuxEffectSendLevel(0.0f);
            this.track.setVolume(AudioTrack.getMaxVolume());
            this.track.write(pcm, 0, pcm.length);
            this.track.setNotificationMarkerPosition(length);
            // Frames times 1000 over the sample rate, in long so large clips do not overflow int:
            // 176400 bytes at 44100 Hz is 44100 frames, so 1000 ms.
            this.durationMs = (int) ((length * 1000L) / sampleRate);
            this.track.setPlaybackPositionUpdateListener(this);
        }
    }

    public final void complete() {
        AudioFocusHandler audioFocusHandler = this.focusHandler;
        audioFocusHandler.audioManager.abandonAudioFocus(audioFocusHandler);
        MultiPurposeWorker multiPurposeWorker = this.listener;
        if (multiPurposeWorker != null) {
            // The identity check runs under the worker's lock, so a handler already replaced as
            // secondary leaves its successor's track untouched.
            synchronized (multiPurposeWorker) {
                if (multiPurposeWorker.secondary == this) {
                    PcmPlaybackHandler pcmPlaybackHandler = (PcmPlaybackHandler) multiPurposeWorker.secondary;
                    pcmPlaybackHandler.listener = null;
                    AudioTrack audioTrack = pcmPlaybackHandler.track;
                    if (audioTrack != null) {
                        audioTrack.pause();
                        pcmPlaybackHandler.track.release();
                        pcmPlaybackHandler.track = null;
                    }
                    multiPurposeWorker.secondary = null;
                    multiPurposeWorker.releaseIfIdle();
                }
            }
        }
    }

    @Override
    public final void onMarkerReached(AudioTrack audioTrack) {
        complete();
    }

    @Override
    public final void onPeriodicNotification(AudioTrack audioTrack) {
    }
}
