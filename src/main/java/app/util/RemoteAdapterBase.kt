/*
 * Requires each IR remote adapter to supply a command cache, its list of power keys and its
 * feature categories.
 */
package app.util

import app.buttons.ButtonType
import app.cache.CommandCache
import app.device.RemoteFeature

/** An adapter of the IR remotes: its command cache, its power keys and its feature tabs. */
abstract class RemoteAdapterBase {
    abstract val cache: CommandCache
    abstract val powerKeys: ArrayList<ButtonType>
    abstract val keyCategories: ArrayList<RemoteFeature>
}
