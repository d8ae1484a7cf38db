/*
 * Resolves the FeatureHost that a touchpad fragment's strip commands go to, through
 * RemoteUiHelpers.getParentListener; the result may be null.
 */
package senders

import app.dispatch.RemoteUiHelpers
import app.feature.FeatureHost
import app.ui2.TouchPadFragment

/** Where the commands of a strip button go: the screen that the strip's tab is shown in. */
object CommandSenders {
    @JvmStatic
    fun from(handler: TouchPadFragment): FeatureHost? = RemoteUiHelpers.getParentListener(handler)
}
