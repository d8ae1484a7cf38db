/*
 * Status that carries the detected platform type, which setStatus passes to ToggleTask.
 */
package connect

import platform.PlatformType

// Connected state
data class ConnectedState(val platformType: PlatformType) : ConnectStatus() {
    override fun toString(): String = "Connected(platformType=$platformType)"
}
