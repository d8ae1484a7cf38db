/*
 * Exposes the one delegate that an adapter's remote actions are routed through.
 */
package app.callbacks

import app.remote3.RemoteControlDelegate

/** Gives the delegate that routes an adapter's remote actions. */
interface CallbacksProvider {
    val callbacks: RemoteControlDelegate
}
