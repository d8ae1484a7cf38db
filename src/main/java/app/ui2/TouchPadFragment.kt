/*
 * Fragment for the touch pad screen. onCreateView checks for each required child view, builds the
 * binding, starts with the root hidden and runs a reveal task once directly and once again after
 * the top bar. The binding exists only between onCreateView and onDestroyView, and every method
 * that uses it returns early when it is null. A presentation is loaded on the IO dispatcher
 * through PresentationLoader and shown through the shared PresentationState, whose view is found
 * later by its tag. Back presses close the top strip's edit mode first, then an open presentation,
 * and only then let the press through.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.tasks.MultiPurposeWorker
import app.dispatch.RemoteUiHelpers
import app.dispatch2.DispatchRunnable
import app.analytics.AnalyticsEvent
import app.feature.FeatureProvider
import input.TouchPadListener
import app.main.ContentModel
import app.remote.command.MovementCommand
import app.device.RemoteFeature
import com.bumptech.glide.Glide
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.onlinecontainer.features.touchpad.TouchPadSurfaceView
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import app.remote.command.Direction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import touch.TouchHandler
import databinding.TouchAreaBinding
import app.topbar.TopBarListener

class TouchPadFragment : Fragment(), FeatureProvider, PresentationHost, TopBarListener, TouchPadListener
{
    var binding: TouchAreaBinding? = null
    // Guards onFeatureOpened so its work runs at most once in the fragment's life.
    var introShown = false
    // The icon resource last passed to Glide. A value of 0 means the current view has none yet.
    var iconRes: Int = 0
    // When true, loadPresentation and reloadPresentation do nothing.
    var presentationBlocked = false
    /** Set once the top strip's buttons have been loaded and are being put on the strip. */
    var itemsLoaded = false
    // The -1 values and the empty list stay until PresentationSetup copies in real ones. The touch
    // handler wraps the mode-0, next-page click action.
    val presenter = PresentationState().apply {
        items = ArrayList()
        initialIndex = -1
        initialPage = -1
        initialOffset = -1
        touchHandler = TouchHandler(TagClickHandler(this, 0), 0.0f, 6)
    }
    // Shared with TopStripLoader, which attaches the strip view to it. Its holder is set by
    // loadPresentation.
    val topStripController = MultiPurposeWorker(26, false)

    /** Runs only once: posts the icon setup and dismisses the top strip if it is visible. */
    override fun onFeatureOpened() {
        // The flag is set before the binding check, so a first call made while there is no view
        // still uses up the single run.
        if (introShown) return
        introShown = true
        val b = binding ?: return
        // updateIcon skips an id that has already been loaded, so this post and the one in
        // onCreateView result in only one Glide load per view.
        b.touchPadIcon.post { updateIcon(this, b, R.drawable.touch_pad_icon) }

        val strip = b.topStripView
        if (strip.visibility == View.VISIBLE) {
            topStripController.dismissStrip(strip)
        }
    }

    fun getPresentationView(): PresentationView? {
        val b = binding ?: return null
        val root = b.root ?: return null
        // The tag lookup returns null when no presentation is attached, and callers treat that as
        // "nothing showing".
        return root.findViewWithTag<PresentationView?>("InstructionalPresentationView")
    }

    fun sendMovement(movement: Direction) {
        // With no parent listener, the movement is dropped and nothing is sent.
        val sink = RemoteUiHelpers.getParentListener(this) ?: return
        val cmd = MovementCommand()
        cmd.direction = movement
        sink.sendCommand(cmd, AnalyticsEvent.TOUCH_PAD_MOVEMENT, null)
    }

    fun loadPresentation(binding: TouchAreaBinding) {
        if (presentationBlocked) return

        val context = context ?: return
        // Setting the holder here lets TopStripLoader's holder check pass, so saved strip items
        // are restored only after this line has run.
        topStripController.holder = this

        // get the stored presentation
        val provider = App.currentAdapter as? PresentationSourceProvider
        // If the current adapter is not a provider, or it has no source, nothing is launched.
        if (provider != null) {
            val presentationSource = provider.presentationSource() ?: return
            // lifecycleScope is tied to the fragment's lifecycle, so the load is cancelled when
            // the fragment is destroyed.
            lifecycleScope.launch(
                Dispatchers.IO,
                block = PresentationLoader(
                    this,
                    context,
                    presentationSource,
                    binding))
        }
    }

    override val deviceType: RemoteFeature
        get() = RemoteFeature.TOUCH_PAD

    override fun reloadPresentation()
    {
        binding?.let { loadPresentation(it) }
    }



    override fun isBackEnabled(): Boolean
    {
        return true
    }

    override fun onBackPressed(): Boolean
    {
        // Returns false after closing something itself, and true when there is no view or nothing
        // to close.
        val b = binding ?: return true

            // close the top strip
            if (b.topStripView.inEditMode)
            {
                // In edit mode, back only dismisses the strip, even if a presentation is also
                // open.
                refreshTopStrip()
                return false
            }

            // close a presentation
            else if (getPresentationView() != null)
            {
                presenter.close()
                return false
            }

            return true
    }

    override fun refreshTopStrip()
    {
        val b = binding ?: return

            // get the view
            val topStripView = b.topStripView

            // refresh the strip
            topStripController.dismissStrip(topStripView)
    }

    override fun onFeatureClosed()
    {
        RemoteUiHelpers.saveLastOpenedFeature(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each required child is looked up in turn. missingId always holds the id being checked,
        // so the exception names the first view that was not found.
        val view = inflater.inflate(2131558516, container, false)
        var missingId = 2131362766
        val topSpacer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362766)
        if (topSpacer != null) {
            missingId = 2131362840
            val topStripActionsView = ViewBindings.findChildViewById<TopStripView>(view, 2131362840)
            if (topStripActionsView != null) {
                missingId = 2131362843
                val touchPadIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362843)
                if (touchPadIcon != null) {
                    // The inflated root must be a ConstraintLayout, or this cast throws.
                    val root = view as ConstraintLayout
                    missingId = 2131362844
                    val surfaceView = ViewBindings.findChildViewById<TouchPadSurfaceView>(view, 2131362844)
                    if (surfaceView != null) {
                        missingId = 2131362862
                        val holdButton = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362862)
                        if (holdButton != null) {
                            val binding = TouchAreaBinding(root, topSpacer, topStripActionsView, touchPadIcon, surfaceView, holdButton, 1)
                            this.binding = binding
                            // The root starts hidden. The same reveal task runs now and is also
                            // handed to the top bar's DispatchRunnable.
                            root.setVisibility(View.GONE)

                            val revealTask = androidx.media3.common.util.PostedTask(28, this, binding)
                            revealTask.run()

                            // load the topbar
                            val parentListener = RemoteUiHelpers.getParentListener(this)
                            // A non-null parent listener must be a ContentModel, or this cast
                            // throws.
                            val topBar: View? =
                                if (parentListener != null)
                                    (parentListener as ContentModel).binding.topBar as TopBarView
                                else
                                    null
                            if (topBar != null) {
                                topBar.post(DispatchRunnable(binding, topBar, revealTask, 21))
                            }

                            val b = this.binding!!
                            b.touchPadIcon.post { updateIcon(this, b, R.drawable.touch_pad_icon) }
                            return this.binding!!.root
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null. The id is turned into its resource name
        // for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes later callbacks, such as posted icon updates reading through
        // the fragment, skip their work.
        binding = null
        // The next view has no icon yet, so the next updateIcon loads it even with the same id.
        iconRes = 0
    }

    companion object {
        @JvmStatic
        fun updateIcon(fragment: TouchPadFragment, binding: TouchAreaBinding, resId: Int) {
            // The id is recorded before the activity check. If there is no activity, nothing is
            // loaded, yet the same id is skipped afterwards until onDestroyView resets it to 0.
            if (fragment.iconRes == resId) return
            fragment.iconRes = resId
            val activity = fragment.activity ?: return
            Glide.with(activity).load(resId).into(binding.touchPadIcon)
        }
    }
}
