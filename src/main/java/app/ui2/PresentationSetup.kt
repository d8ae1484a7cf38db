/*
 * Fills a PresentationView with a horizontal, snapping, paged list and shows it. The starting
 * values and items are first copied into the shared PresentationState, which then serves as the
 * view's callback. The close button gets its icon, its tint and a touch handler that always closes
 * the presentation. Next the RecyclerView gets the adapter, a layout manager, a PagerSnapHelper
 * and a page indicator. Last, the view is raised above its siblings, set to GONE and handed to
 * AppConfig.show.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import D6.PresentationView
import config.AppConfig
import me.relex.circleindicator.CircleIndicator2
import o6.TouchHandler
import java.util.Locale

class PresentationSetup(
    private val owner: PresentationState,
    private val initialIndex: Int,
    private val initialPage: Int,
    private val initialOffset: Int,
    private val items: ArrayList<Any>,
    private val presentationView: PresentationView,
    private val backgroundColor: Int,
) : Runnable {
        override fun run() {
                        // These writes must come before the size read further down, because that
                        // size is taken from owner.items and not from the items parameter.
                        owner.initialIndex = initialIndex
                        owner.initialPage = initialPage
                        owner.initialOffset = initialOffset
                        owner.items = items

                        // From here on, the view reports to the same PresentationState that
                        // TagClickHandler and PresentationTask read.
                        presentationView.setCallback (owner)
                        presentationView.setBackgroundColor(backgroundColor)
                        // Glide loads the close icon, given as a drawable resource id, into the
                        // close button's ImageView.
                        Glide.with (presentationView.getContext())
                            .load (2131231511)
                            .into (presentationView.getCloseButton())
                        // The tint is applied as a single-colour ColorStateList, so the icon shows
                        // the same colour in every state.
                        val closeButton = presentationView.getCloseButton()
                        ImageViewCompat.setImageTintList(
                            closeButton,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(closeButton.getContext(), 2131099925)
                            ))
                        // The close button uses TagClickHandler mode 1, which always calls
                        // owner.close() whatever page is showing.
                        presentationView.getCloseButton().setOnTouchListener (
                            TouchHandler (TagClickHandler(owner, 1), 0.0f, 6))

                        // recycler view

                        val size = owner.items.size

                        // The adapter's count equals the number of items, so each item becomes one
                        // page. For example, three items give pages 0 to 2.
                        val adapter = presentationView.adapter
                        adapter.count = size


                        val binding = presentationView.binding
                        recyclerAdapterSetup@ run {}
                        val recyclerView = binding.recycler as RecyclerView
                        // The view is read through the binding's recycler field and cast, so that
                        // field must hold a RecyclerView.
                        recyclerView.setAdapter (adapter)

                        // set layout manager

                        val layoutManager = LinearLayoutManager (
                            presentationView.getContext(),
                            0,
                            TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != 0)
                        // Orientation 0 is horizontal. The last argument reverses the layout when
                        // the default locale's direction is not left-to-right, so pages run right
                        // to left in RTL locales.
                        recyclerView.setLayoutManager (layoutManager)

                        // set snapper

                        val pagerSnapHelper = PagerSnapHelper()
                        // The snap helper settles each fling on exactly one page. This lets
                        // TagClickHandler treat the first visible position as the current page.
                        pagerSnapHelper.attachToRecyclerView (recyclerView)

                        // circle indicator

                        val circleIndicatorWrapper = binding.pageIndicator as CircleIndicator2
                        // The indicator is given the same snap helper, so its dots follow the page
                        // that the helper snaps to.
                        circleIndicatorWrapper.attachToRecyclerView (recyclerView, pagerSnapHelper)

                        presentationView.bringToFront()
                        // The view is placed above its siblings but starts out GONE. Making it
                        // visible is left to AppConfig.show below.
                        presentationView.setVisibility(View.GONE)

                        // reveal the presentation
                        AppConfig.show (15, 0L,
                            presentationView, null)
                    }
}
