/*
 * Performs one UI action on target, chosen by kind, whenever the Runnable is run. The actions are
 * a simulated tap on a text field, resetting a top bar's expand icon, fading in a form's thank-you
 * text, or rounding the corners of a top strip's item container. Each branch casts target itself,
 * so kind and target must be chosen together by whoever builds the instance.
 */
package tasks

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.app.Activity
import app.main.ContentModel
import app.topbar.TopBarFeatures
import textutil.HtmlText
import com.bravovik.remoteforandroidtv.form.FormActivity
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import config.AppConfig
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView

/**
 * kind picks the branch; target must be the type that branch casts to, or a ClassCastException is
 * thrown. The branches of the kinds that nothing builds stay out of the build
 * (DispatchRunnableBranches.kt), so any other kind does nothing.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Kind 2 sends an ACTION_DOWN then an ACTION_UP at view coordinates (0, 0), both
            // stamped with the current uptime, so the EditText receives a down/up pair like a tap.
            2 -> {
                val editText = target as EditText

                editText.dispatchTouchEvent(
                    MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        0f,
                        0f,
                        0
                    )
                )
                editText.dispatchTouchEvent(
                    MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP,
                        0f,
                        0f,
                        0
                    )
                )
            }
            8 -> {
                val topBarView = target as TopBarView

                // The update is skipped when the context is not an Activity or is already
                // destroyed; the destroyed check reads the context as a ContentModel.
                if ((topBarView.context as? Activity) == null || (topBarView.context as ContentModel).isDestroyed()) {
                    return
                }
                TopBarFeatures.updateExpandIcon(topBarView.binding, false, false)
            }
            19 -> {
                // Kind 19 fades in the form's thank-you text view, passing null as the last
                // argument.
                val formActivity = target as FormActivity
                val animateView = formActivity.binding.thankYouTV
                AppConfig.fadeIn(15, 0L, animateView, null)
            }
            13 -> {
                val topStripView = target as TopStripView
                // Kind 13 applies a 32f corner radius to the container around the top strip's
                // items list.
                val container = topStripView.binding.itemsRVContainer
                HtmlText.roundCorners(container, 32f)
            }
        }
    }
}
