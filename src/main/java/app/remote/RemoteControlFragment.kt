/*
 * Shows a media remote screen and sends its button presses as commands in the background.
 * onCreateView inflates the layout, looks up each child into a RemoteControlBinding and attaches
 * touch listeners: RemoteButtonTouchListener in modes 0, 1 and 2 for the d-pad, play and volume
 * areas, and a shared repeating listener for held buttons. Those listeners call back into
 * showButton, sendCommand and handleVolumeTouch, and share currentView, pressedTags, centerX,
 * edgeSize and isPlaying with the fragment. binding exists only from onCreateView to
 * onDestroyView, so the listeners check it for null.
 */
package app.remote

import app.reader.ActionLambda
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.dispatch.RemoteUiHelpers
import app.tasks.DispatchRunnable2
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import control.RemoteCommand
import app.input.KeyInput
import databinding.RemoteControlBinding
import app.device.RemoteFeature
import app.feature.FeatureProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import touch.TouchListener
import config.AppConfig

class RemoteControlFragment : Fragment(), FeatureProvider {

    override val deviceType: RemoteFeature = RemoteFeature.MEDIA

    var binding: RemoteControlBinding? = null
    var currentView: View? = null
    /**
     * The d-pad listener splits its zones on centerX and the top band edgeSize, both starting at
     * 0.
     */
    var centerX: Float = 0f
    var edgeSize: Float = 0f
    /**
     * Starts true, so the first press of the play button takes the PLAY branch.
     */
    var isPlaying: Boolean = true
    /**
     * Receives a view's tag in showButton and loses it on the d-pad release.
     */
    val pressedTags = ArrayList<String>()

    val dpadTouchListener = RemoteButtonTouchListener(this, 0)
    /**
     * One instance is shared by every button wired through repeating() in onCreateView.
     */
    val repeatTouchListener = TouchListener(
        onPressRepeat = ActionLambda(this, 6)
    )
    /**
     * The mode-1 listener is wrapped so it runs through TouchListener's onEachTouch.
     */
    val playTouchListener = TouchListener(
        onEachTouch = RemoteButtonTouchListener(this, 1)
    )
    val volumeTouchListener = RemoteButtonTouchListener(this, 2)

    override fun onFeatureOpened() {
        RemoteUiHelpers.saveLastOpenedFeature(this)
    }

    override fun onFeatureClosed() {}

    override fun isBackEnabled(): Boolean {
        return false
    }

    override fun isRefreshable(): Boolean {
        return true
    }

    override fun onRefresh() {
        // Posting to dpadLayout queues the runnable on the view's message queue instead of running
        // it inside this call; onResume posts the same runnable.
        binding?.let { b ->
            b.dpadLayout.post(DispatchRunnable2(8, this, b))
        }
    }

    /**
     * The view starts fully transparent and fades in. Its tag must be a String, or the cast throws
     * ClassCastException.
     */
    fun showButton(view: View) {
        currentView = view
        view.alpha = 0f
        view.visibility = View.VISIBLE
        pressedTags.add(view.tag as String)

        val buttonDispatcher = DispatchRunnable2(9, this, view)
        AppConfig.fadeIn(12, 50, view, buttonDispatcher)
    }

    /**
     * Each command runs in its own coroutine on Dispatchers.Default in the fragment's
     * lifecycleScope. It is cancelled with the fragment and keeps the main thread free.
     */
    fun sendCommand(command: RemoteCommand) {
        lifecycleScope.launch(
            Dispatchers.Default,
            block = SendCommandTask(this, command, null)
        )
    }

    /**
     * Down shrinks the view to 90 percent, and only the release sends the command, so a held
     * volume button sends once. Other actions, such as MOVE or CANCEL, do nothing.
     */
    fun handleVolumeTouch(event: MotionEvent, view: View, command: RemoteCommand) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start()
        } else if (event.action == MotionEvent.ACTION_UP) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            sendCommand(command)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_remote_control, container, false)

        // Every looked-up child is required; a missing one fails with its resource name
        fun <T : View> required(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Buttons that repeat their command while held
        fun <T : View> repeating(id: Int): T =
            required<T>(id).also { it.setOnTouchListener(repeatTouchListener) }

        // Arguments must follow RemoteControlBinding's constructor order.
        binding = RemoteControlBinding(
            view as ConstraintLayout,
            repeating<LinearLayoutCompat>(2131361943).also {
                // These children are looked up only to fail early if the layout lacks them; the
                // results are discarded.
                required<AppCompatImageView>(2131361944)
                required<ConstraintLayout>(2131361971)
                required<ConstraintLayout>(2131361975)
            },
            required<AppCompatImageView>(2131362135),
            repeating<LinearLayoutCompat>(2131362301).also { required<AppCompatImageView>(2131362302) },
            required<AppCompatImageView>(2131362361),
            required<ConstraintLayout>(2131362521).also { it.setOnTouchListener(dpadTouchListener) },
            required<AppCompatImageView>(2131362647),
            repeating<AppCompatTextView>(2131362690).also { required<ConstraintLayout>(2131362837) },
            required<AppCompatImageView>(2131362871),
            repeating<AppCompatImageView>(2131362874),
            repeating<AppCompatImageView>(2131362875),
            required<AppCompatImageView>(2131362876).also { it.setOnTouchListener(playTouchListener) },
            repeating<AppCompatImageView>(2131362878),
            repeating<AppCompatImageView>(2131362879),
            required<AppCompatImageView>(2131362897).also { required<Guideline>(2131362898) },
            required<AppCompatImageView>(2131362899).also { required<Guideline>(2131362900) },
            required<ConstraintLayout>(2131362902).also { required<AppCompatTextView>(2131362903) }
        )

        binding?.let { b ->
            // Volume area only works with devices that take volume commands
            val device = (App.currentAdapter as? KeyInput)
            // The check runs only when the view is created, so the area's state holds until the
            // view is recreated.
            if (device != null) {
                b.volumeLayout.setOnTouchListener(volumeTouchListener)
            } else {
                // INVISIBLE keeps the area's layout space, so neighbouring views do not shift.
                b.volumeLayout.visibility = View.INVISIBLE
            }
        }

        // binding was assigned just above on the same thread, so the assertion holds here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentView = null
        // Clearing these releases the old view tree. The d-pad and volume listeners then see a
        // null binding and ignore touches.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs again on each resume, so the d-pad refresh repeats whenever the fragment returns to
        // the foreground.
        binding?.let { b ->
            b.dpadLayout.post(DispatchRunnable2(8, this, b))
        }
    }
}
