package app.cast2

import android.content.Context
import app.remote5.RemoteController
import app.remote5.RemoteViewModel

class SendAppFunction(
    private val caseIndex: Int,
    private val receiver: Any
) : suspend (Context, String, (Exception?) -> Unit) -> Any? {
    // Cases 2 to 5 go to the view model, every other case to the remote controller.
    override suspend fun invoke(context: Context, appId: String, callback: (Exception?) -> Unit): Any? {
        // A receiver of the wrong type for the case makes the cast throw ClassCastException.
        return when (caseIndex) {
            2, 3, 4, 5 -> (receiver as RemoteViewModel).sendApp(context, appId, callback)
            else -> (receiver as RemoteController).sendAppById(appId, callback)
        }
    }
}
