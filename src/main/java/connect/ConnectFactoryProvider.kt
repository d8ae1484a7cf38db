/*
 * Supplies a new ConnectViewModelFactory on each call, built with the activity's application and
 * the activity as the ConnectScreen callback.
 */
package connect

import androidx.lifecycle.ViewModelProvider
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity

class ConnectFactoryProvider(val activity: ConnectionActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = ConnectViewModelFactory(activity.application, activity)
}
