/*
 * Coroutine block that ConnectActivityTask id 3 launches in the activity's lifecycleScope. It
 * opens SmartOnlineContainerActivity and then finishes the connection activity.
 */
package connect

import android.content.Intent
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import kotlinx.coroutines.CoroutineScope

class StartOnlineContainerCoroutine(
    val activity: ConnectionActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val intent = Intent(activity, SmartOnlineContainerActivity::class.java)
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target in the task
        // and clears the activities above it, instead of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        activity.startActivity(intent)
        activity.finish()
    }
}
