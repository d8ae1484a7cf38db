/*
 * Copies the device's MAC list onto the session and runs session initialization on the IO
 * dispatcher against the device IP. The IP doubles as the name when the device has none. On
 * success it stores DeviceProperties with a platform derived from the connector type and posts
 * that platform; otherwise it posts an ErrorStatus with the returned exception.
 */
package app.remote5

import android.content.Context
import status.ConnectedStatus as PlatformTypeMessage
import status.ErrorStatus
import app.remote.net.ConnectorType
import platform.PlatformType
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadDeviceInfoCoroutine(
    private val session: RemoteController,
    private val device: ContactableDevice,
    private val context: Context
) {
    suspend operator fun invoke() {
        session.bluetoothAddresses = device.macs
        val ip = device.ip
        val result = withContext(Dispatchers.IO) {
            // The withContext scope is passed in, so the connection launch becomes its child, and
            // withContext also waits for that child to finish.
            InitializeSessionCoroutine(session, context, ip, device.name ?: ip).invoke(this)
        }
        if (result == null) {
            // Any connector type other than POLO, including null, maps to the Google TV platform.
            val platformType = when (session.connectorType) {
                ConnectorType.POLO -> PlatformType.USER_PLATFORM_ANDROID_TV_POLO
                else -> PlatformType.USER_PLATFORM_GOOGLE_TV_1
            }
            session.properties = DeviceProperties(platformType)
            session.viewModel?.uiState?.postValue(PlatformTypeMessage(platformType))
        } else {
            session.viewModel?.uiState?.postValue(ErrorStatus(result, true))
        }
    }
}
