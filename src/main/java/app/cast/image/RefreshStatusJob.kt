/*
 * Shows a status dialog whose cancel button calls goBack through CounterClickListener, then starts
 * loading and converts the owner's current asset. It writes the asset's date, if any, into the
 * date text, hides the loading overlay and returns the view flipper to its first child.
 */
package app.cast.image

import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatTextView
import app.ui.dialogs.DialogFactory
import java.text.SimpleDateFormat
import java.util.Locale

class RefreshStatusJob(private val owner : FileConversionFragment) {

    fun run() {
        owner.context?.let { context -> (owner.binding?.dialogContainer)?.let { b -> DialogFactory.createStatusDialog(context, 2131886907).apply { userOnCancelBtnClick = CounterClickListener(owner, 2) }.also { it.show(b) } } }
        // The !! throws if fileAsset is null, and by then the dialog has already been shown.
        val selectedAsset = owner.fileAsset!!
        owner.startLoading()
        selectedAsset.date?.let { date -> SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault()).format(date).let { owner.binding?.dateText?.let { view -> view as AppCompatTextView }?.let { view -> view.text = it } } }
        owner.convertFile(selectedAsset)
        owner.binding?.loadingOverlay?.visibility = View.GONE
        owner.binding?.viewFlipper?.let { it as ViewFlipper }?.displayedChild = 0
    }

}
