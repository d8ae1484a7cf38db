package search

import android.content.Intent
import android.provider.Settings
import ui.buttondialog.ButtonDialogView

/** Button actions of the search screen's dialogs. */
object ButtonAction {
    /** The no-Wi-Fi dialog's button: opens the phone's Wi-Fi settings. */
    @JvmField
    val OPEN_WIFI_SETTINGS: (ButtonDialogView) -> Unit = { dialog ->
        dialog.context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
