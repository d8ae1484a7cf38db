/*
 * Implements one function object that picks its behaviour from the integer kind and casts the
 * captured receiver, argument and incoming value to suit that choice. Kind 2 turns a list of
 * AgtvListItem apps into launch-app items in a category map and passes the map on to a callback.
 * Kind 4 resumes or starts a cast connection to the last attempted device. Kind 13 builds a strip
 * editor over the touch pad container, and kind 14 fills a top strip. Kind 15 and every other kind
 * launch a coroutine on the fragment's lifecycle scope. Callers must pair each kind with the types
 * its branch casts to, or the cast throws ClassCastException.
 */
package app.lambda.dispatch






import androidx.lifecycle.MutableLiveData
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.cast2.CastHandler
import app.cast3.CastSessionHelper
import app.cast3.ConnectionState
import app.dialogs.ConnectionStatus
import com.google.android.gms.cast.CastMediaControlIntent
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope



import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView



import app.tasks.MultiPurposeWorker



import anim.fadeIn
import extensions.putInGroup



import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.remote.net.AgtvListItem




import stripeditor.AddToStripAction
import stripeditor.StripEditorView

import stripitems.AppStripItem
import stripitems.EmptyTopStripItem
import stripitems.StripCategory
import stripitems.StripItemType
import stripitems.TopStripItem

import tasks.ShowStripEditorTask


import app.ui2.ShowItemsTask
import app.ui2.TopStripLoader
import app.ui2.TouchPadFragment
import stripitems.StripButtonItem




/**
 * Single-argument function object whose behaviour is selected by [kind];
 * [receiver] and [argument] hold the values captured for that behaviour.
 */
class SwitchLambda(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?
) : Lambda<Any?>(1), (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        // The kinds handled here are 2, 4 and 13 to 15 (the others stay out of the build, in
        // SwitchLambdaBranches.kt). Any other value falls through to the last branch, and each cast
        // below only holds for the kind it belongs to.
        when (kind) {
            // A null list skips the whole branch, including the callback. The bank map is changed
            // in place, and then that same map is handed to the callback in argument.
            2 -> {
                val apps = value as ArrayList<*>?
                if (apps != null) {
                    val bank = receiver as HashMap<StripCategory, Any?>
                    for (app in apps as Iterable<AgtvListItem>) {
                        // Apps with a null id are dropped. For the others, underscores in the name
                        // become spaces, so "My_App" is stored as "My App" with its id as the
                        // package.
                        val packageName = app.id ?: continue
                        putInGroup(
                            bank,
                            StripCategory.app,
                            AppStripItem(StripItemType.LAUNCH_APP, app.name.replace("_", " "), packageName)
                        )
                    }
                    (argument as (Any?) -> Any?).invoke(bank)
                }
                return Unit
            }
            // The cast device of the last connection attempt: a live session is reported, or its route
            // is connected, or discovery starts.
            4 -> {
                // Nothing happens when there is no current controller or no stored IP under
                // last_connection_attempt_device_ip.
                val controller = (receiver as CastHandler).currentController()
                if (controller != null) {
                    val context = argument as Context
                    val ip = com.bumptech.glide.d.p().getString("last_connection_attempt_device_ip", null)
                    if (ip != null) {
                        val connector = controller.secondary as CastSessionHelper
                        // Only the IDLE_OR_CONNECTED state goes on. Any other state leaves the
                        // connector untouched.
                        if (connector.connectionState == ConnectionState.IDLE_OR_CONNECTED) {
                            // An existing session for that IP is reported by posting CONNECTED to
                            // the controller's primary live data, with no new connection made.
                            if (CastSessionHelper.findConnectedSession(context, ip) != null) {
                                (controller.primary as MutableLiveData<Any?>).postValue(ConnectionStatus.CONNECTED)
                            } else {
                                // The key and the state are read again before the route search, so
                                // both must still hold at this point.
                                val lastIp = com.bumptech.glide.d.p().getString("last_connection_attempt_device_ip", null)
                                if (lastIp != null && connector.connectionState == ConnectionState.IDLE_OR_CONNECTED) {
                                    val mediaRouter = MediaRouter.getInstance(context)
                                    // The first known route whose host address equals the stored
                                    // IP gets connectToRoute, and the method returns without
                                    // starting discovery.
                                    for (route in mediaRouter.routes) {
                                        val routeIp = CastSessionHelper.getRouteHostAddress(route)
                                        if (routeIp == null || routeIp != lastIp) {
                                            continue
                                        }
                                        connector.connectToRoute(context, route)
                                        return Unit
                                    }
                                    // targetHost is recorded before the callback is registered.
                                    // This way the router callback can match routes that are
                                    // discovered later.
                                    connector.targetHost = lastIp
                                    val selector = MediaRouteSelector.Builder()
                                        .addControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")).build()
                                    val router = MediaRouter.getInstance(context)
                                    // The state is set to DISCOVERING before the callback is
                                    // added. A second invoke during the scan then fails the
                                    // IDLE_OR_CONNECTED checks above and registers no duplicate
                                    // callback.
                                    connector.connectionState = ConnectionState.DISCOVERING
                                    router.addCallback(selector, connector.routeCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            13 -> {
                // The value is the map of bank items the editor offers. Without a binding
                // container or a top strip context, the branch does nothing.
                val bankItems = value as HashMap<*, *>
                val binding = (receiver as TouchPadFragment).binding
                val overlay: View? = binding?.container
                if (overlay != null) {
                    val context = binding?.topStripView?.context
                    if (context != null) {
                        val editor = StripEditorView(context)
                        val controller = argument as MultiPurposeWorker
                        // The worker is stored as the editor's primary and is registered as both
                        // its callback and its collection delegate, so editor events go back to
                        // that worker.
                        controller.primary = editor
                        editor.setCallback(controller)
                        editor.setCollectionDelegate(controller)
                        val savedItems = com.bumptech.glide.d.p().getHashMap("touch_pad_top_strip_items")
                        editor.itemAction = AddToStripAction(controller, 11)
                        // The editor stays invisible while the overlay is shown and raised. The
                        // real display is queued with post to ShowStripEditorTask, together with
                        // the bank items and the saved items read from touch_pad_top_strip_items.
                        editor.visibility = View.INVISIBLE
                        overlay.visibility = View.VISIBLE
                        overlay.bringToFront()
                        overlay.post(ShowStripEditorTask(editor, overlay as ViewGroup, bankItems, savedItems, 5))
                    }
                }
                return Unit
            }
            14 -> {
                // Exactly count entries are appended, and indices missing from the map become
                // EmptyTopStripItem. For example, count 3 with the map {0: a, 2: b} appends [a,
                // empty, b]. Items are added to the adapter's existing list, which this branch
                // does not clear.
                val count = (value as Number).toInt()
                val topStrip = receiver as TopStripView
                topStrip.maxStripItems = count
                TopStripView.initRecycleView(topStrip, count)
                for (i in 0 until count) {
                    val items = argument as HashMap<Int, TopStripItem>
                    if (items.containsKey(i)) {
                        val item = items[i]!!
                        val adapter = topStrip.listAdapter
                        adapter.items.add(item)
                        adapter.notifyItemChanged(adapter.items.size - 1)
                    } else {
                        val adapter = topStrip.listAdapter
                        adapter.items.add(EmptyTopStripItem())
                        adapter.notifyItemChanged(adapter.items.size - 1)
                    }
                }
                val binding = topStrip.binding
                // Alpha is zeroed first so that fadeIn starts from fully transparent.
                binding.itemsRV.alpha = 0.0f
                binding.itemsRV.fadeIn()
                return Unit
            }
            15 -> {
                val items = value as HashMap<*, *>
                val fragment = receiver as TouchPadFragment
                // A nested SwitchLambda and the items go to ShowItemsTask, which runs on the main
                // dispatcher within the fragment's lifecycle scope.
                fragment.lifecycleScope.launch(
                    Dispatchers.Main,
                    block = ShowItemsTask(argument as SwitchLambda, items)
                )
                return Unit
            }
            else -> {
                val items = value as HashMap<*, *>
                val fragment = receiver as TouchPadFragment
                fragment.lifecycleScope.launch(
                    Dispatchers.Main,
                    block = TopStripLoader(fragment, argument as databinding.TouchAreaBinding, items as HashMap<StripCategory, ArrayList<StripButtonItem?>>)
                )
                // The flag is set as soon as TopStripLoader is launched, not when it finishes, so
                // it can be true before the strip is filled.
                fragment.itemsLoaded = true
                return Unit
            }
        }
    }
}
