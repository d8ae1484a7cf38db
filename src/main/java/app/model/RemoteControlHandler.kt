/*
 * Describes an adapter's remote handler: the strip buttons, the menu groups and the pad keys.
 * Results come back through callbacks rather than return values, and load makes loadDevices the
 * PresentationSource feed.
 */
package app.model

import android.content.Context
import app.menu.MenuItemInfo
import app.ui2.PresentationSource
import app.ui2.SuspendWrapper

/**
 * The remote handler of an adapter (RemoteViewModel.controlHandler): the buttons that the top strip
 * offers ([loadDevices], which is also the strip's source) and the keys of the remote's pad.
 */
interface RemoteControlHandler : PresentationSource {
    /** Hands [callback] the strip's buttons by group (StripCategory to a list of StripButtonItem). */
    suspend fun loadDevices(context: Context, callback: (Any?) -> Unit)

    fun createMenuItems(): ArrayList<MenuItemInfo>

    suspend fun handleVolumeKey(context: Context, keyCode: Int, action: KeyIndex, callback: (Any?) -> Unit)

    fun runCallback(callback: (Any?) -> Unit)

    suspend fun handleBack(context: Context, callback: (Any?) -> Unit)

    suspend fun handleNavigation(context: Context, action: KeyIndex, callback: (Any?) -> Unit)

    suspend fun handleRemoteKey(context: Context, keyCode: Int, callback: (Any?) -> Unit)

    /**
     * Implementers override only loadDevices; each result it yields is forwarded unchanged to
     * callback.block.
     */
    override suspend fun load(context: Context, callback: SuspendWrapper) {
        loadDevices(context) { bank -> callback.block(bank) }
    }
}
