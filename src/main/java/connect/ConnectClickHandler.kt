package connect

import anim.ImageAnimator
import android.view.View
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import status.DeviceReady
import ui.rotateForever

/**
 * taskId 0 always goes back, and 1 goes back unless the state is DeviceReady. Any other id shows the
 * flipper's first child and swaps the image using tasks 4 and 5; task 5 starts PREPARE_TO_CONNECT.
 */
class ConnectClickHandler(
    val activity: ConnectionActivity,
    val taskId: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (taskId) {
            0 -> activity.handleBack()
            1 -> {
                val value = activity.viewModel.state.value
                if (value is DeviceReady) println("Currently disabled!") else activity.handleBack()
            }
            else -> {
                activity.binding.flipper.setDisplayedChild(0)
                activity.binding.statusTv.rotateForever()
                ImageAnimator.swap(
                    activity.binding.iv,
                    ConnectActivityTask(activity, 4),
                    ConnectActivityTask(activity, 5),
                    1
                )
            }
        }
    }
}
