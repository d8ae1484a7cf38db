/*
 * Shows the remote screen and builds its view binding by hand. After the view is created, it posts
 * a DeferredAction on the host's top bar. That action pads the remote container below the bar,
 * then runs FragmentRunnable, which reloads the last used remote icon. The icon comes from a
 * stored Base64 string and is loaded with Glide into a RemoteIconTarget. The binding is non-null
 * only between onCreateView and onDestroyView, so restoreLastRemoteIcon does nothing outside that
 * window.
 */
package ui.remote

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.dispatch.RemoteUiHelpers
import app.feature.FeatureProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import databinding.RemoteFragmentBinding
import app.reader.ActionLambda
import app.main.ContentModel
import app.remote.command.RemoteBtnClickRef
import app.remote.ui3.ConnectionStatus as RemoteSelectorListener
import app.remote.ui3.RemoteSelectView as RemoteSelectorView
import app.tasks.DispatchRunnable2
import touch.TouchHandler
import app.device.RemoteFeature
import com.bravovik.remoteforandroidtv.topbar.TopBarView

class RemoteFragment : Fragment(), RemoteSelectorListener, FeatureProvider {

    var remoteName: String? = null
    var binding: RemoteFragmentBinding? = null

    val remoteController = RemoteBtnClickRef(this)

    override val deviceType = RemoteFeature.REMOTE

    val touchListener = TouchHandler(ActionLambda(this, 19), 0f, 6)

    /**
     * Finds the selector view tagged 3035 in the host's screen container and takes the item at its
     * current position. It passes that item, with its cached icon bytes, to onRemoteClicked. If
     * the host, view, adapter, item or icon is missing, including a position out of range, nothing
     * happens.
     */
    override fun refreshSelectedIcon() {
        val host = RemoteUiHelpers.getParentListener(this)
        val screenContainer = if (host != null) (host as ContentModel).binding.screenContainer else null
        val selectorView = screenContainer?.findViewWithTag<RemoteSelectorView>(3035)
        if (selectorView != null) {
            val remoteSelectAdapter = selectorView.remoteSelectAdapter
            if (remoteSelectAdapter != null) {
                val item = remoteSelectAdapter.items.getOrNull(selectorView.currRVPosition)
                if (item != null) {
                    val bytes = remoteSelectAdapter.iconsById[item.id] as ByteArray?
                    if (bytes != null) {
                        RemoteUiHelpers.onRemoteClicked(selectorView, item, bytes)
                    }
                }
            }
        }
    }

    override fun onFeatureOpened() {
        RemoteUiHelpers.saveLastOpenedFeature(this)
    }

    fun getScreenType(): RemoteFeature = deviceType

    fun onResumed() {}

    override fun isBackEnabled() = true

    fun isStatusBarVisible() = true

    override fun onFeatureClosed() {}

    /** Shows the remote just picked in the remote picker. */
    fun connectWithTv() = restoreLastRemoteIcon()

    /**
     * Pairs the remote controller and button container with a DispatchRunnable2 in
     * RemoteIconCallbacks, then loads the stored icon. With no stored string, nothing is loaded.
     */
    fun restoreLastRemoteIcon() {
        val b = binding ?: return
        val remoteImage = b.remoteIV
        val loadingContainer = b.btnsContainer

        val failedLoadingAction = DispatchRunnable2(20, this, b)
        val iconCallbacks = RemoteIconCallbacks(remoteController, loadingContainer, failedLoadingAction, 0)

        // The last used remote icon is stored as a Base64 string
        val string = com.bumptech.glide.d.p().getString("last_used_remote_iv", null)
        // Flag 2 is Base64.NO_WRAP. A malformed string makes decode throw
        // IllegalArgumentException.
        val bytes = if (string == null) null else Base64.decode(string, 2)
        if (bytes != null) {
            // The load result is delivered on the main thread, since it touches views.
            Glide.with(remoteImage.context).load(bytes)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(RemoteIconTarget(remoteImage, iconCallbacks))
        }
    }

    /**
     * Checks each required child in order, setting missingId before each lookup. That way the
     * thrown NullPointerException names the first absent view. The scroll view is only checked,
     * not kept in the binding. On success, the close button gets touchListener and the root is
     * returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131558515, container, false)
        var missingId = 2131361991
        val btnsContainer = ViewBindings.findChildViewById<RelativeLayout>(view, 2131361991)
        if (btnsContainer != null) {
            missingId = 2131362044
            val close = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362044)
            if (close != null) {
                missingId = 2131362629
                val remoteContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362629)
                if (remoteContainer != null) {
                    missingId = 2131362628
                    val remoteIV = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362628)
                    if (remoteIV != null) {
                        missingId = 2131362671
                        if (ViewBindings.findChildViewById<ScrollView>(view, 2131362671) != null) {
                            binding = RemoteFragmentBinding(
                                view as ConstraintLayout,
                                btnsContainer,
                                close,
                                remoteContainer,
                                remoteIV
                            )
                            close.setOnTouchListener(touchListener)
                            return binding!!.root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Later restoreLastRemoteIcon calls and pending DeferredAction runs find the binding null and
     * skip their work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Posting defers the padding to a later main-thread message instead of measuring the top bar
     * now. It happens only when a parent listener exists, its top bar is present and the fragment
     * has a context.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val drawingOffsetUpdaterRunner =
            FragmentRunnable(this, 0)
        val tapToDebugCallback = RemoteUiHelpers.getParentListener(this)
        if (tapToDebugCallback != null) {
            val topBarTv: TopBarView? = (tapToDebugCallback as ContentModel).binding.topBar
            if (topBarTv != null) {
                context?.let { ctx ->
                    topBarTv.post(
                        DeferredAction(
                            this, topBarTv, ctx, drawingOffsetUpdaterRunner, 0
                        )
                    )
                }
            }
        }
    }
}
