package voice.command

import android.content.Context
import voice.ChangeVolumeIntent

/** The handler that runs voice commands on the connected adapter (RemoteViewModel.createInputHandler). */
interface CommandHandler {
    /** Presses the key that [request] names [ChangeVolumeIntent.count] times. */
    suspend fun changeVolume(context: Context, request: ChangeVolumeIntent, callback: (Exception?) -> Unit)
}
