package jalvovio.startup

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import ui.dialog.CheckboxDialog
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import ui.buttondialog.ButtonDialogView
import sheets.addAction
import app.tasks.DispatchRunnable

/**
 * Callback with two variants selected by [kind]:
 * - `0`: adds an action to a [ButtonDialogView] when the device is on Wi-Fi
 * - otherwise: forwards a [CheckboxDialog] result to [SmartOnlineContainerActivity.quit]
 */
internal class NetworkCheckAction(
    private val activity: SmartOnlineContainerActivity,
    private val kind: Int,
) : (Any) -> Unit {
    /**
     * The value's type must match kind: ButtonDialogView for 0, CheckboxDialog otherwise. A
     * mismatch throws ClassCastException.
     */
    override fun invoke(value: Any) {
        when (kind) {
            0 -> {
                val networkDialog = value as ButtonDialogView
                val context: Context = activity
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // With no active network the capabilities may be null, and the next two lines then
                // treat that as not Wi-Fi.
                val networkInfo = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                var isWifi = networkInfo?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                isWifi = isWifi ?: false
                if (isWifi) {
                    // The flag parameter keeps its default value
                    networkDialog.addAction(action = DispatchRunnable(context, 8))
                }
            }
            else -> {
                // This cast only checks the type. The checkbox result itself is never read.
                value as CheckboxDialog
                activity.quit()
            }
        }
    }
}
