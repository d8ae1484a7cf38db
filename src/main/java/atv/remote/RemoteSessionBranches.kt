// The "bt" branch of RemoteSession.connect: a Bluetooth device for a "bt" address. TvAddress only
// makes "tcp" addresses and no Bluetooth device class is in the repo, so this branch is moved here,
// out of the build (excluded in pom.xml).
package atv.remote

import android.os.Handler
import android.os.Looper
import app.remote.tcp.BluetoothDevice

// val device = when (connectionInfo!!.buildUri().scheme) {
            "bt" -> BluetoothDevice(
                context,
                connectionInfo,
                this.callbacks,
                Handler(Looper.getMainLooper())
            )
// }
