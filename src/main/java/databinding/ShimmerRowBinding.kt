/*
 * The ShimmerFrameLayout is the whole binding: it is both the public field and the root that
 * getRoot returns.
 */
package databinding

import androidx.viewbinding.ViewBinding
import com.facebook.shimmer.ShimmerFrameLayout

/** The shimmering placeholder rows shown while a document is being turned into pages. */
class ShimmerRowBinding(val shimmerLayout: ShimmerFrameLayout) : ViewBinding {
    override fun getRoot(): ShimmerFrameLayout = shimmerLayout
}
