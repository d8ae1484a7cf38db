/*
 * Holds the document cast screen's views as passed in by its caller, with getRoot returning
 * rootLayout, so that field and the root are the same object. shimmer alone is typed
 * ShimmerRowBinding rather than a view class, and previousPageButton and nextPageButton are plain
 * View, so only View members are available on them without a cast.
 */
package databinding

import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundImageView
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.zoomableimageview.ZoomableImageView
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView

/**
 * The cast-a-document screen: the picked file (title, date), the loading placeholder and the page
 * shown (in [viewFlipper]), the page counter and the page buttons.
 */
class FileCastBinding(
    val rootLayout: ConstraintLayout,
    val titleText: AppCompatTextView,
    val dateText: AppCompatTextView,
    val loadingOverlay: RoundImageView,
    val contentLayout: ConstraintLayout,
    val dialogContainer: ConstraintLayout,
    val pageImageView: ZoomableImageView,
    val thumbImageView: RoundImageView,
    val shimmer: ShimmerRowBinding,
    val toolbar: AppToolbarView,
    val viewFlipper: ViewFlipper,
    val currentPageTv: AppCompatTextView,
    val pageNavigationContainer: ConstraintLayout,
    val previousPageButton: View,
    val nextPageButton: View,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootLayout
}
