/*
 * A view that shows either flipper child 0 for DOWNLOAD or an icon in child 1 for the other
 * actions, keeping the current ActionType as an Int tag on actionIV. setAction writes that tag and
 * picks the child, while currAction and handleActionClick read it back; clicks are reported
 * through onActionClick. binding is lateinit and must be assigned before any method here runs, or
 * reading it throws.
 */
package slideshow2

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.MusicActionBinding
import app.touch.TouchHandler
import com.bumptech.glide.Glide
import com.bravovik.remoteforandroidtv.R

class MusicActionView(context: Context) : ConstraintLayout(context) {
    lateinit var binding: MusicActionBinding
    var onActionClick: ((musicActionView: MusicActionView, type: ActionType?) -> Unit)? = null
    lateinit var onStopDownloadClick: TouchHandler


    var currAction: ActionType?
        get() {
            // A missing or non-Int tag yields null rather than throwing.
            val tag = binding.actionIV.getTag() as? Int ?: return null
            return ActionType.fromValue(tag)
        }
        set(actionType) {
        }

    /**
     * PLAY and PAUSE swap while DOWNLOAD and CANCEL_DOWNLOAD stay as they are. For example, a PLAY
     * tag switches the view to the pause icon, then onActionClick receives PLAY, the action from
     * before the switch. Without a readable tag nothing happens and no callback fires.
     */
    fun handleActionClick() {
        val tag = binding.actionIV.getTag() as? Int ?: return
        val actionTypeNonNull = ActionType.fromValue(tag) ?: return
        val nextAction: ActionType = when (actionTypeNonNull) {
            ActionType.DOWNLOAD -> ActionType.DOWNLOAD
            ActionType.PLAY -> ActionType.PAUSE
            ActionType.PAUSE -> ActionType.PLAY
            ActionType.CANCEL_DOWNLOAD -> ActionType.CANCEL_DOWNLOAD
        }
        setAction(nextAction)
        onActionClick?.invoke(this@MusicActionView, actionTypeNonNull)
    }

    fun loadIcon(iconRes: Int) {
        // Child 1 holds the icon; only setAction with DOWNLOAD switches back to child 0.
        binding!!.actionFlipper.setDisplayedChild(1)
        Glide.with(binding!!.actionIV).load(iconRes).into(binding!!.actionIV)
    }

    fun setAction(actionType: ActionType) {
        // The tag is written first so later reads through currAction and handleActionClick see the
        // new action.
        binding!!.actionIV.setTag(actionType.value)
        when (actionType) {
            ActionType.DOWNLOAD -> binding!!.actionFlipper.setDisplayedChild(0)
            ActionType.PAUSE -> loadIcon(R.drawable.vector_pause_circle_outline)
            ActionType.PLAY -> loadIcon(R.drawable.vector_play_circle_outline)
            ActionType.CANCEL_DOWNLOAD -> loadIcon(R.drawable.vector_cancel)
        }
    }

    /**
     * INVISIBLE keeps the progress view's space in the layout, unlike GONE.
     */
    fun setProgressVisible(visible: Boolean) {
        if (visible) {
            binding!!.progressView.setVisibility(VISIBLE)
        } else {
            binding!!.progressView.setVisibility(INVISIBLE)
        }
    }
}
