/*
 * Shows a remote screen for an external TV: it binds the layout's views by hand and switches the
 * controls between a dimmed, inactive state and an active one. onCreateView finds each view,
 * builds ExternalTvBinding, sets controller's delegate to this fragment and reads the saved
 * "last_selected_tv" name. With no saved name the controls stay dimmed; with one,
 * updateDeviceLabel brightens them and attaches the touch and swipe listeners. binding is the
 * shared state: it is non-null only from onCreateView to onDestroyView, and methods that need it
 * return early or report not connected while it is null.
 */
package app.remote.ui2

import app.feature.FeatureProvider
import app.analytics.AnalyticsEvent
import app.remote.command.CommandRequest
import app.device.RemoteFeature
import app.dispatch.RemoteUiHelpers
import app.dispatch.TvRemoteCallback
import app.intent.SwipeListener
import actions.TouchAction
import touch.TouchListener
import databinding.ExternalTvBinding
import animations.animatePress
import animations.animateRelease
import com.bumptech.glide.Glide
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.floatingrecycleview.FloatingRecycleView
import android.content.res.Configuration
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
import androidx.viewbinding.ViewBindings

class RemoteFragment : Fragment(), FeatureProvider {

    /**
     * Set at the end of a successful onCreateView and cleared in onDestroyView, so any use outside
     * that window must handle null.
     */
    var binding: ExternalTvBinding? = null
    /**
     * The delegate starts as null and is pointed at this fragment only after the binding has been
     * built in onCreateView.
     */
    val controller = TvRemoteCallback(5).apply {
        delegate = null
        enabled = true
    }
    override val deviceType = RemoteFeature.EXTERNAL_TV
    val swipeListener = SwipeListener(this, 6)
    /**
     * One listener instance is shared by the power, input and mute layouts, and it is attached
     * only by updateDeviceLabel with successful set to true.
     */
    val touchListener: TouchListener =
        TouchListener(TouchAction(this@RemoteFragment, 15), null, 2)

    fun isVolumeVisible(): Boolean {
        return false
    }

    fun onDisconnect() {}
    fun onConnectionLost() {}

    fun isNotConnected() : Boolean {
        // With no binding there is no view to check, so this counts as not connected; otherwise
        // the result is the negation of what hideExpandedList returns for the current binding.
        return if(binding == null) true
        else !controller.hideExpandedList(binding!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_external_tv, container, false)

        // binds the layout's views; the first missing one is reported below
        var missingId = 2131361973
        // Each lookup first stores its ID in missingId, so when a lookup returns null, return@bind
        // leaves the block and missingId still holds the ID that failed; assigning it after the
        // lookup would report the wrong view.
        run bind@{
            ViewBindings.findChildViewById<LinearLayoutCompat>(view, missingId) ?: return@bind
            missingId = 2131361990
            ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind
            missingId = 2131362236
            val dropdownIV = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@bind
            missingId = 2131362327
            val inputLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind
            missingId = 2131362329
            val inputIV = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@bind
            missingId = 2131362330
            val inputTV = ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@bind
            missingId = 2131362515
            val muteLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind
            missingId = 2131362516
            val muteIV = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@bind
            missingId = 2131362517
            val muteTV = ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@bind
            missingId = 2131362609
            val powerLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind
            missingId = 2131362610
            val powerIV = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@bind
            missingId = 2131362611
            val powerTV = ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@bind
            missingId = 2131362691
            val tvLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind
            missingId = 2131362692
            val tvStatusIV = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@bind
            missingId = 2131362693
            // The result is dropped: this view only has to exist, and ExternalTvBinding does not
            // keep it.
            ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@bind
            missingId = 2131362697
            val tvNameTV = ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@bind
            missingId = 2131362861
            val tvListView = ViewBindings.findChildViewById<FloatingRecycleView>(view, missingId) ?: return@bind
            missingId = 2131362897
            val volDownIV = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@bind
            missingId = 2131362898
            ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@bind
            missingId = 2131362899
            val volUpIV = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@bind
            missingId = 2131362900
            ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@bind
            missingId = 2131362902
            val volumeLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind
            missingId = 2131362903
            val volumeLabel = ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@bind

            // The root is cast to ConstraintLayout, so the inflated layout's top view must be one
            // or this line throws.
            binding = ExternalTvBinding(
                view as ConstraintLayout,
                dropdownIV, inputLayout, inputIV, inputTV, muteLayout,
                muteIV, muteTV, powerLayout, powerIV, powerTV,
                tvLayout, tvStatusIV, tvNameTV, tvListView, volDownIV,
                volUpIV, volumeLayout, volumeLabel
            )
            controller.delegate = this

            // Without a saved name the screen shows the "none" status icon and half-transparent
            // controls; with one it is handled as a successful connection.
            val lastVisitedTv = com.bumptech.glide.d.p().getString("last_selected_tv", null)
            if (lastVisitedTv == null) {
                binding?.let {
                    val resId = if (isDayNightUi()) R.drawable.ic_tv_status_none_dark else R.drawable.ic_tv_status_none
                    Glide.with(it.root.context).load(resId).into(it.tvStatusIV)
                    val views = arrayOf(
                        it.volumeLabel, it.volUpIV, it.volDownIV, it.powerIV,
                        it.powerTV, it.inputTV, it.inputIV, it.muteIV, it.muteTV
                    )
                    // The controls are only dimmed here, and no touch listeners are attached, so
                    // pressing them does nothing until updateDeviceLabel runs with successful set
                    // to true.
                    for (view in views) {
                        view.alpha = 0.5f
                    }
                }
            } else {
                updateDeviceLabel(lastVisitedTv, true)
            }

            // This is the only normal exit, and it is reached only if every lookup above found its
            // view.
            return binding!!.root
        }
        // Reached only through return@bind; the resource name in the message points to the view
        // that is absent from the layout.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun handleButtonTouch(event: MotionEvent, button: View, resId: Int) {
        // If no parent listener is found, the event is ignored and no animation plays.
        val listener = RemoteUiHelpers.getParentListener(this@RemoteFragment) ?: return
        // Only DOWN and UP are handled: DOWN shows the press, UP shows the release and sends the
        // command, and any other action does nothing.
        when(event.action){
            MotionEvent.ACTION_DOWN -> animatePress(button)
            MotionEvent.ACTION_UP -> {
                animateRelease(button)
                // The command text is the string resource resId, sent with 0 as the second
                // argument.
                val e = CommandRequest(this@RemoteFragment.getString(resId), 0)
                listener.sendCommand(e, AnalyticsEvent.NORMAL_BUTTON, null)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that updateDeviceLabel and isNotConnected see null once the view is gone
        // instead of reaching stale views.
        binding = null
    }

    override fun onFeatureOpened() {
        RemoteUiHelpers.saveLastOpenedFeature(this)
    }

    private fun isDayNightUi(): Boolean {
        // -1 is what comes back when "current_ui_mode" has never been stored, and in that case the
        // system night mode decides.
        val useDarkTheme: Int = com.bumptech.glide.d.p().getInt("current_ui_mode", -1)
        val hasNightMode = resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        // && binds tighter than ||, so a stored 2 always gives true, while -1 gives true only in
        // system night mode; for example a stored 1 gives false whatever the system mode is.
        return useDarkTheme == 2 || useDarkTheme == -1 && hasNightMode
    }

    fun updateDeviceLabel(tvName: String, successful: Boolean) {

        // When called before the view exists or after it is destroyed, nothing happens.
        val correctBindings = binding ?: return

        // set the tv label
        correctBindings.tvNameTV.text = tvName

        // With successful set to false only the name and status icon change, so controls already
        // dimmed stay dimmed and no listeners are attached.
        if(successful) {
            val views = arrayOf(

                correctBindings.volumeLabel,
                correctBindings.volUpIV,
                correctBindings.volDownIV,
                correctBindings.powerIV,
                correctBindings.powerTV,
                correctBindings.inputTV,
                correctBindings.inputIV,
                correctBindings.muteIV,
                correctBindings.muteTV
            )
            for (view in views) {
                view.alpha = 1f
            }
            // Setting the listeners again on each successful call replaces the earlier ones, so
            // calling this more than once does not stack them.
            correctBindings.powerLayout.setOnTouchListener(touchListener)
            correctBindings.inputLayout.setOnTouchListener(touchListener)
            correctBindings.muteLayout.setOnTouchListener(touchListener)
            correctBindings.volumeLayout.setOnTouchListener(swipeListener)
        }
        // The "set" icon is loaded whatever the value of successful, choosing the dark version by
        // the same rule as the "none" icon in onCreateView.
        val resId = if (isDayNightUi()) R.drawable.ic_tv_status_set_dark else R.drawable.ic_tv_status_set
        Glide.with(correctBindings.root.context).load(resId).into(correctBindings.tvStatusIV)
    }

    companion object {

        fun flipRotation(view: View) {
            // Any angle other than exactly 180 animates to 180, so a view caught mid-turn at, say,
            // 90 goes to 180 rather than back to 0, over 200 ms.
            val newRotation = if (view.rotation == 180f) 0f else 180f
            view.animate()
                .rotation(newRotation)
                .setDuration(200)
                .start()

        }
    }
}
