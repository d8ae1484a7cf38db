/*
 * Places a BaseDialog inside a given ViewGroup, optionally clearing earlier dialogs there first.
 */
package app.dialog

import android.view.ViewGroup
import app.ui.dialogs.BaseDialog

/** Shows dialogs over a screen's layout. */
object AppDialog {
    /**
     * Shows [dialog] over [parent]. With [replace], a dialog already shown there is dismissed
     * first. [callback] runs once the dialog has faded in.
     */
    @JvmStatic
    fun show(dialog: BaseDialog, parent: ViewGroup, replace: Boolean, addToBackStack: Boolean, callback: Runnable?, flags: Int) {
        if (replace) {
            // Walks the children from last to first, so if a dismiss removes its view, the indices
            // still to visit stay valid.
            for (i in parent.childCount - 1 downTo 0) (parent.getChildAt(i) as? BaseDialog)?.dismiss()
        }
        dialog.show(parent)
        callback?.let { dialog.showAnimated(it) }
    }
}
