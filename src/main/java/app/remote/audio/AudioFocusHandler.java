package app.remote.audio;

import android.media.AudioManager;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
   public AudioManager audioManager;
   public int focusState;

   @Override
   public final void onAudioFocusChange(int focusChange) {
   }
}
