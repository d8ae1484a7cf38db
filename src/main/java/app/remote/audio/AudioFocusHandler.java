package app.remote.audio;

import android.media.AudioManager;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
   public AudioManager audioManager;
   public int focusState;
   /** The share of the music stream's maximum volume that playback raises the volume to. */
   public int volumePercent;

   @Override
   public final void onAudioFocusChange(int focusChange) {
   }
}
