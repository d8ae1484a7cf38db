/*
 * Coroutine body that wires the fragment's top strip view to its controller and restores the
 * buttons the user saved. It hides the holder fragment's container, makes the strip view both the
 * controller's secondary view and its callback target, and then reads a saved map of position to
 * item name. Each saved name is matched against the available strip items in every category. The
 * matches, keyed by position, are posted to the strip's list together with a dimension resource
 * and a SwitchLambda.
 */
package app.ui2

import android.view.View
import app.lambda.dispatch.SwitchLambda
import app.tasks.MultiPurposeWorker
import kotlinx.coroutines.CoroutineScope
import databinding.TouchAreaBinding
import stripitems.StripButtonItem
import stripitems.StripCategory

class TopStripLoader(
    private val owner: TouchPadFragment,
    private val binding: TouchAreaBinding,
    private val bankItems: HashMap<StripCategory, ArrayList<StripButtonItem?>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val controller = owner.topStripController

            // get the view
            val topStripView = binding.topStripView

            // hide the holder's container
            val holderFragment = controller.holder as TouchPadFragment?
            val container: View? =
                if (holderFragment == null)
                    null
                else
                    holderFragment.binding?.container
            container?.setVisibility(View.GONE)

            // attach the view to the controller
            controller.secondary = topStripView

            topStripView.recycleViewCallback = controller
            topStripView.callback = controller


            // The callback was just set to the controller, so the holder check below is on the
            // same MultiPurposeWorker.
            val callback = topStripView.callback
            if (callback != null) {

                // check if the previous items were saved
                val preferenceName: String? =
                    if ((callback as MultiPurposeWorker).holder != null) "touch_pad_top_strip_items" else null
                if (preferenceName != null) {

                    // get the saved item names
                    val savedTopItems: HashMap<String, String>? =
                        com.bumptech.glide.d.p().getHashMap(preferenceName)
                    // Each position holds at most one item. If a name matches in more than one
                    // category, the category visited last wins, and HashMap iteration order is not
                    // fixed.
                    val sorted = HashMap<Int, StripButtonItem>()
                    if (savedTopItems != null) {

                        // retrieve them from the current available items
                        for (bankItemList in bankItems.values) {
                            for ((itemIndex, itemName) in savedTopItems) {
                                val possibleItem: StripButtonItem? =
                                    bankItemList.find { i -> i!!.name == itemName }
                                // Keys that are not integers are skipped. For example, key "2"
                                // with a found name puts 2 → item, while key "x" is dropped.
                                val position: Int? = itemIndex.toIntOrNull()

                                if (possibleItem != null && position != null) sorted.put(
                                    position,
                                    possibleItem
                                )
                            }
                        }
                    }


                    // show the top strip with the selected items
                    val showItems = SwitchLambda(14, topStripView, sorted)
                    // getDimension returns the resource's size in pixels, as a float.
                    val dimension = topStripView.getResources().getDimension(2131166162)
                    // Posting to the list's view queues the work on the UI thread, after the
                    // list's pending layout work.
                    topStripView.binding.itemsRV.post(
                        ItemsPostRunnable(
                            topStripView,
                            dimension,
                            showItems)
                    )
                }
            }
    }
}
