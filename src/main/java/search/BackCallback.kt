/*
 * Chooses what back does on the search screen. The callback is enabled from creation, so it always
 * takes the back press.
 */
package search

import androidx.activity.OnBackPressedCallback
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import dialogs.DeviceDialogView

/**
 * Back on the search screen, chosen by [kind]: 0 leaves the screen; 1 first closes a device
 * dialog that is shown, and leaves the screen when none is.
 */
class BackCallback(private val activity: SearchActivityNew, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // Any kind other than 0 takes the dialog branch.
        when (kind) {
            0 -> activity.finish()
            else -> {
                val root = activity.binding.root
                // The last matching child is the one drawn on top, so with several dialogs only
                // the topmost one closes.
                val dialog = (0 until root.childCount).map { root.getChildAt(it) }.lastOrNull { it is DeviceDialogView }
                if (dialog is DeviceDialogView) dialog.dismiss() else activity.finish()
            }
        }
    }
}
