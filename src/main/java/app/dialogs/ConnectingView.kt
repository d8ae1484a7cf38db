/*
 * Shows a connection status bar that switches background, text, icon and progress bar among three
 * states. setupViews applies CONNECTING directly, which posts an animated show after 500 ms; later
 * changes go through setStatus, which ignores a repeat of the current state. Entering
 * NOT_CONNECTED fades the action icon out and hands fadeOut a DelayedAction that calls
 * refreshIfConnecting. That refresh reloads the icon and fades it back in only if the status is
 * CONNECTING by the time it runs. All view access goes through the binding built in createBinding.
 */
package app.dialogs

import actions.TouchAction
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import anim.fadeIn
import anim.fadeOut
import com.bumptech.glide.Glide
import databinding.ConnectingViewBinding
import touch.TouchHandler as TouchListener
import app.ui.dialogs.BaseDialog as BaseView

class ConnectingView(context: Context) : BaseView(context) {
    var callback: ConnectionCallback? = null
    override val crashUniqueIdentifier: String = "brdv"

    /**
     * Starts as CONNECTING, so a first setStatus(CONNECTING) does nothing; setupViews calls
     * setCurrStatus to apply that state anyway.
     */
    private var currStatus = ConnectionStatus.CONNECTING

    /**
     * Attached to the action button in setupViews.
     */
    val onActionBtnClick = TouchListener(TouchAction(this, 17))

    init {
        animated = true
        showDuration = 300L
        hideDuration = 200L
    }

    // Inflates the layout and binds its required child views
    override fun createBinding(): ViewBinding {
        // Each lookup first stores its id in id, so if a child is missing, the exception names the
        // first one not found; the root is passed twice, once as the binding root and once as
        // rootLayout.
        val view = View.inflate(context, 2131558491, this)
        var id = 2131361882
        val actionBtn = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131361882)
        if (actionBtn != null) {
            id = 2131362385
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, 2131362385)
            if (progressBar != null) {
                val rootLayout = view as ConstraintLayout
                id = 2131362824
                val statusTV = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362824)
                if (statusTV != null) {
                    return ConnectingViewBinding(rootLayout, actionBtn, progressBar, rootLayout, statusTV)
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun setupViews() {
        tag = 5053  // Uniquely identifies this view
        setCurrStatus(ConnectionStatus.CONNECTING)
        (binding as ConnectingViewBinding).actionBtn.setOnTouchListener(onActionBtnClick)
    }

    private fun setCurrStatus(e: ConnectionStatus) {
        currStatus = e
        when (e) {
            ConnectionStatus.CONNECTING -> {
                (binding as ConnectingViewBinding).rootLayout.setBackgroundResource(2131231764)
                (binding as ConnectingViewBinding).statusTV.setText(2131886264)
                (binding as ConnectingViewBinding).actionBtn.setImageDrawable(ContextCompat.getDrawable(context, 2131231696))
                (binding as ConnectingViewBinding).progressBar.setVisibility(View.GONE)
                // Stops any running property animation on this view before the delayed show is
                // posted.
                animate().cancel()
                (binding as ConnectingViewBinding).rootLayout.postDelayed(DelayedAction(this, 1), 500L)
            }

            ConnectionStatus.CONNECTED -> {
                (binding as ConnectingViewBinding).rootLayout.setBackgroundResource(2131231766)
                (binding as ConnectingViewBinding).progressBar.setVisibility(View.GONE)
                (binding as ConnectingViewBinding).statusTV.setText(2131886274)
                (binding as ConnectingViewBinding).actionBtn.setImageDrawable(ContextCompat.getDrawable(context, 2131231697))
                (binding as ConnectingViewBinding).actionBtn.setVisibility(View.VISIBLE)
            }

            ConnectionStatus.NOT_CONNECTED -> {
                (binding as ConnectingViewBinding).rootLayout.setBackgroundResource(2131231765)
                (binding as ConnectingViewBinding).progressBar.setVisibility(View.VISIBLE)
                (binding as ConnectingViewBinding).statusTV.setText(2131886772)

                val actionBtn = (binding as ConnectingViewBinding).actionBtn
                // The callback given to fadeOut is kind 0, which calls refreshIfConnecting with
                // this view.
                actionBtn.fadeOut(1000L, DelayedAction(this, 0))
            }
        }
    }

    companion object {
        /**
         * Skips the work when the context is an Activity that is destroyed or finishing; a context
         * that is not an Activity always passes. Example: after NOT_CONNECTED, if
         * setStatus(CONNECTING) happened before this runs, the icon is loaded with Glide, made
         * visible and faded in over 1000 ms; otherwise nothing changes.
         */
        fun refreshIfConnecting(owner: ConnectingView) {
            val context = owner.context
            val activity = if (context is Activity) context else null
            if (activity == null || !activity.isDestroyed) {
                if (activity == null || !activity.isFinishing) {
                    if (owner.currStatus == ConnectionStatus.CONNECTING) {

                        Glide.with(owner).load(2131231695).into((owner.binding as ConnectingViewBinding).actionBtn)
                        (owner.binding as ConnectingViewBinding).actionBtn.setVisibility(View.VISIBLE)

                        val actionBtn = (owner.binding as ConnectingViewBinding).actionBtn
                        actionBtn.fadeIn(1000L)
                    }
                }
            }
        }
    }

    /**
     * Calls setCurrStatus only on a real change, so repeated CONNECTING calls do not post another
     * show.
     */
    fun setStatus(e: ConnectionStatus) {
        if (e != currStatus) {
            setCurrStatus(e)
        }
    }
}
