/*
 * Appends a batch of items to the dialog's actions list, creating and caching the list's adapter
 * on first use, then makes the list visible.
 */
package app.bottomdialog

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.DeviceDetailsBinding
import app.options.OptionsAdapter
import com.bravovik.remoteforandroidtv.addtomodulesssss.disableScrolling

internal suspend fun BottomDeviceDetailsDialogView.addComponentsCoroutine(it: MutableList<Any>) {
    // init the adapter
    var actionsAdapter = actionsAdapter
    // The adapter is built once and stored in the dialog's field, so later calls reuse it and keep
    // earlier items.
    if (actionsAdapter == null) {
        val a = (binding as DeviceDetailsBinding).deviceActionsRv
        a.layoutManager = LinearLayoutManager(context)
        actionsAdapter = OptionsAdapter(this)
        a.adapter = actionsAdapter
        a.setHasFixedSize(true)
        this.actionsAdapter = actionsAdapter
        a.layoutManager = a.context.disableScrolling()
    }
    actionsAdapter.items.let { items->
        val startPos = items.size
        items.addAll(it)
        actionsAdapter.notifyItemRangeInserted(startPos, it.size)
    }
    (binding as DeviceDetailsBinding).deviceActionsRv.visibility = View.VISIBLE
}
