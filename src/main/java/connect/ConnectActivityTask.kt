/*
 * Runnable whose taskId picks one UI step on a ConnectionActivity. ConnectClickHandler passes
 * tasks 4 and 5 to ImageAnimator.swap. Ids 0, 2 and 4 each load a different image into the main
 * image view. Id 1 sets the ring image and title and starts the ring rotating. Id 2 also shows a
 * status and a description. Id 3 opens the online container screen, and any other id sets
 * PREPARE_TO_CONNECT.
 */
package connect

import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import kotlinx.coroutines.launch
import ui.rotateForever

class ConnectActivityTask(
    val activity: ConnectionActivity,
    val taskId: Int
) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                // Every branch checks isDestroyed first, because the runnable may run after the
                // activity is gone, and Glide.with on a destroyed activity throws.
                if (!activity.isDestroyed) Glide.with(activity)
                    .load(2131231490)
                    .into(activity.binding.iv)
            }
            1 -> {
                if (!activity.isDestroyed) {
                    Glide.with(activity)
                        .load(2131231136)
                        .into(activity.binding.ringIV)
                    activity.binding.titleTv.setText(2131886235)
                    activity.binding.ringIV.rotateForever()
                }
            }
            2 -> {
                if (!activity.isDestroyed) {
                    Glide.with(activity)
                        .load(2131231487)
                        .into(activity.binding.iv)
                    activity.showStatus(activity.getString(2131886264), null)
                    activity.binding.descriptionTv.setText(2131886991)
                }
            }
            3 -> {
                // The activity's lifecycleScope runs the launch, so it is cancelled if the
                // activity is destroyed first.
                if (!activity.isDestroyed) activity.lifecycleScope.launch(
                    block = StartOnlineContainerCoroutine(activity)
                )
            }
            4 -> {
                if (!activity.isDestroyed) Glide.with(activity)
                    .load(2131231488)
                    .into(activity.binding.iv)
            }
            else -> {
                // Id 5, which ConnectClickHandler uses, ends up here, so the image swap finishes
                // by starting the connect flow.
                if (!activity.isDestroyed) activity.viewModel.setStatus(ConnectStatus.PREPARE_TO_CONNECT)
            }
        }
    }
}
