/*
 * Holds the learn-more screen's views, passed in by the caller: a segment tab bar and a
 * ViewPager2, a toolbar, two frame layouts and an advert layout. getRoot returns rootLayout, which
 * no public field exposes.
 */
package databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import com.flyco.tablayout.SegmentTabLayout

/** The views of the learn-more screen (layout activity_learn_more). */
class LearnMoreBinding(
    private val rootLayout: ConstraintLayout,
    val adsContainer: FrameLayout,
    val advertLayout: LinearLayoutCompat,
    val vp: ViewPager2,
    val tlTabLayout: SegmentTabLayout,
    val toolbar: AppToolbarView,
    val extraFrameLayout: FrameLayout,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootLayout
}
