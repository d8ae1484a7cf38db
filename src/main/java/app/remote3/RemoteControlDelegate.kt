/*
 * Turns remote-control requests into named key commands and sends them through the RemoteViewModel
 * that adapterHolder supplies. Before any key handler runs, a holder must be assigned and its
 * adapter must be a RemoteViewModel. loadDevices builds the command catalog for the session and
 * puts a disconnect entry under the system category. Buttons not handled here answer the callback
 * with null at once, so callers always get a reply for those codes.
 */
package app.remote3

import android.content.Context

import com.bravovik.remoteforandroidtv.R
import app.actions.ActionRouter
import app.catalog.CommandCatalog
import app.keymap.KeyNameMapper
import app.keys.KeyCode
import app.lambda.dispatch.SwitchLambda
import app.menu.MenuItemInfo
import app.model.RemoteControlHandler
import app.model.KeyIndex
import app.remote5.RemoteViewModel
import app.ui.RecyclerAdapterView
import stripitems.ActionKind
import stripitems.StripAction
import stripitems.StripButtonItem
import stripitems.StripCategory

class RemoteControlDelegate : RemoteControlHandler, ActionRouter {

    /**
     * loadDevices and dispatchAction do nothing while this is null. The other key handlers use !!
     * and throw NullPointerException.
     */
    var adapterHolder: RecyclerAdapterView? = null

    override suspend fun loadDevices(context: Context, callback: (Any?) -> Unit) {
        val holder = adapterHolder
        if (holder == null) {
            return
        } else {
            // Here the adapter must be a RemoteViewModel, as in the key handlers below.
            val viewModel = holder.getAdapter() as RemoteViewModel
            // The catalog is built from the name of every KeyCode value, in declaration order.
            val listFromElements = CommandCatalog.load(context, KeyCode.values().map { it.name })
            // The system category always offers a disconnect entry
            val disconnectItem = StripButtonItem(ActionKind(StripAction.DISCONNECT), context.getString(R.string.top_strip_disconnect), "disconnect")
            disconnectItem.iconRes = R.drawable.ic_disconnect
            val switchItems = arrayListOf(disconnectItem)
            val bundle = listFromElements
            // Indexed assignment replaces whatever the catalog listed under system, so that
            // category holds only the disconnect item.
            bundle[StripCategory.system] = switchItems
            // The finished map and the caller's callback reach the session wrapped in SwitchLambda
            // with selector 2.
            viewModel.session.update(SwitchLambda(2, bundle, callback)) } }

    override suspend fun dispatchAction(context: Context, lambda: String, callback: (Any?) -> Unit) {
        adapterHolder?.let {
            (it.getAdapter() as RemoteViewModel).session.sendKey(lambda, callback) } }

    /**
     * A new list is built on every call, and its six categories come in the order written.
     */
    override fun createMenuItems(): ArrayList<MenuItemInfo> {
        return arrayListOf(
            MenuItemInfo(R.string.category_navigation, R.string.category_navigation_subtitle, R.drawable.ic_navigation),
            MenuItemInfo(R.string.category_playback, R.string.category_playback_subtitle, R.drawable.ic_playback),
            MenuItemInfo(R.string.category_volume, R.string.category_volume_subtitle, R.drawable.ic_volume),
            MenuItemInfo(R.string.category_applications, R.string.category_applications_subtitle, R.drawable.ic_apps),
            MenuItemInfo(R.string.category_general, R.string.category_general_subtitle, R.drawable.ic_settings),
            MenuItemInfo(R.string.category_power, R.string.category_power_subtitle, R.drawable.ic_power)
        )
    }

    override suspend fun handleVolumeKey(context: Context, keyCode: Int, action: KeyIndex, callback: (Any?) -> Unit) {
        val adapter = adapterHolder!!.getAdapter() as RemoteViewModel
        // Only keyCode 2 is treated as volume. There, action ordinal 0 lowers the volume and 1
        // raises it, and both names go through KeyNameMapper, unlike the other handlers. Any other
        // ordinal or code answers null without sending a key.
        if (keyCode == 2) {
            when (action.ordinal) {
                0 -> {
                    adapter.sendKey(context, KeyNameMapper.map("volume_vol_down"), callback)
                }
                1 -> {
                    adapter.sendKey(context, KeyNameMapper.map("volume_vol_up"), callback)
                }
                else -> callback.invoke(null)
            }
        } else {
            callback.invoke(null)
        }
    }

    override fun runCallback(callback: (Any?) -> Unit) {
        // Replies at once with null and sends nothing.
        callback.invoke(null)
    }

    override suspend fun handleBack(context: Context, callback: (Any?) -> Unit) {
        val adapter = adapterHolder!!.getAdapter() as RemoteViewModel
        // Sends the same key that handleRemoteKey sends for code 2.
        adapter.sendKey(context, "general_back", callback)
    }

    override suspend fun handleNavigation(context: Context, action: KeyIndex, callback: (Any?) -> Unit) {
        val adapter = adapterHolder!!.getAdapter() as RemoteViewModel
        // Ordinals 0 to 3 map to up, down, left and right in that order.
        when (action.ordinal) {
            0 -> {
                adapter.sendKey(context, "navigation_up", callback)
            }
            1 -> {
                adapter.sendKey(context, "navigation_down", callback)
            }
            2 -> {
                adapter.sendKey(context, "navigation_left", callback)
            }
            3 -> {
                adapter.sendKey(context, "navigation_right", callback)
            }
        }
    }

    override suspend fun handleRemoteKey(context: Context, keyCode: Int, callback: (Any?) -> Unit) {
        val adapter = adapterHolder!!.getAdapter() as RemoteViewModel
        // Code 1 selects, 3 goes home and 2 goes back. Any other code is answered with null and no
        // key is sent.
        when (keyCode) {
            1 -> {
                adapter.sendKey(context, "navigation_select", callback)
            }
            3 -> {
                adapter.sendKey(context, "general_home", callback)
            }
            2 -> {
                adapter.sendKey(context, "general_back", callback)
            }
            else -> {
                callback.invoke(null)
            }
        }
    }

}
