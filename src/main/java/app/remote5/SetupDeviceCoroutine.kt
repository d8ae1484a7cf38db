package app.remote5

import android.content.Context
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetupDeviceCoroutine(
    private val viewModel: RemoteViewModel,
    private val context: Context,
    private val device: ContactableDevice) {

    suspend operator fun invoke() {
        // Set before loading, so status and error posts made through session.viewModel reach this
        // view model.
        viewModel.session.viewModel = viewModel
        withContext(Dispatchers.IO) {
            LoadDeviceInfoCoroutine(viewModel.session, device, context).invoke()
        }
    }
}
