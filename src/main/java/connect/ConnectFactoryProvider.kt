package connect

import com.bravovik.remoteforandroidtv.connect.ConnectionActivity

class ConnectFactoryProvider(val activity: ConnectionActivity) : Function0<Any> {
    /**
     * The activity serves as both the Application source and the callback.
     */
    override fun invoke(): Any = ConnectViewModelFactory(activity.application, activity)
}
