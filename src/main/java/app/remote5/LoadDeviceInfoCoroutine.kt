package app.remote5

import android.content.Context
import app.commands.PlatformTypeMessage
import app.commands.ErrorMessage
import app.remote.net.ConnectorType
import app.platform.PlatformType
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadDeviceInfoCoroutine(
    private val session: RemoteController,
    private val device: ContactableDevice,
    private val context: Context
) {
    suspend operator fun invoke() {
        session.items = device.macs
        val ip = device.ip
        // The launched connect is a child of this scope, so withContext also waits for it to
        // finish.
        val result = withContext(Dispatchers.IO) {
            InitializeSessionCoroutine(session, context, ip, device.name).invoke(this)
        }
        if (result == null) {
            // Any store other than POLO, including null, maps to the Google TV platform.
            val connector = when (session.store) {
                ConnectorType.POLO -> PlatformType.USER_PLATFORM_ANDROID_TV_POLO
                else -> PlatformType.USER_PLATFORM_GOOGLE_TV_1
            }
            session.resources?.uiState?.postValue(PlatformTypeMessage(connector))
        } else {
            session.resources?.uiState?.postValue(ErrorMessage().apply {
                this.exception = result
                visible = true
            })
        }
    }
}
