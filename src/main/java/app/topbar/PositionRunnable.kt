/*
 * Places the floating list under the top bar's actions container. A type-0 instance only posts a
 * type-1 copy onto the container, so the real work runs on a later pass of the container's message
 * queue. Type 1 reads the container's screen position, sets the list's start margin to line it up
 * with the container, turns the actions arrow to its rotated up state and then hands the list to
 * completion.
 */
package app.topbar

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.floatingrecycleview.FloatingRecycleView
import databinding.TopBarBinding
import java.util.Locale

class PositionRunnable(
    private val floatingRV: FloatingRecycleView,
    private val binding: TopBarBinding,
    private val owner: TopBarFeatures,
    private val completion: (View) -> Unit,
    private val type: Int,
) : Runnable {

    override fun run() {
        when (type) {
            // wait for the anchor's next frame, then position the list
            0 -> binding.actionsContainer.post(PositionRunnable(floatingRV, binding, owner, completion, 1))
            else -> {
                floatingRV.requestLayout()
                val loc = IntArray(2)
                val anchor = binding.actionsContainer
                anchor.getLocationOnScreen(loc)
                val leftX = loc[0]
                val rightX = leftX + anchor.width
                val popupWidth = floatingRV.measuredWidth
                val isLtr = TextUtilsCompat.getLayoutDirectionFromLocale(
                    Locale.getDefault()
                ) == ViewCompat.LAYOUT_DIRECTION_LTR
                if (isLtr) {
                    // LTR lines the list's end up with the anchor's right edge. For example, an
                    // anchor at x 100 and 50 wide gives rightX 150, and a list 120 wide gets
                    // marginStart 30.
                    val newLeft = rightX - popupWidth
                    val lp = floatingRV.layoutParams as ConstraintLayout.LayoutParams
                    lp.marginStart = newLeft
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    floatingRV.layoutParams = lp
                } else {
                    // RTL counts from the screen's right side. For example, screen width 1080,
                    // loc[0] 100 and a list 120 wide give 1080 - 100 - 120 = 860.
                    val startLeft = floatingRV.resources.displayMetrics.widthPixels - loc[0] - floatingRV.measuredWidth
                    val lp = floatingRV.layoutParams as ConstraintLayout.LayoutParams
                    lp.marginStart = startLeft
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    floatingRV.layoutParams = lp
                }
                TopBarFeatures.updateExpandIcon(binding, show = true, rotate = true)
                completion(floatingRV)
            }
        }
    }
}
