/*
 * Binds the saved devices in the shared SavedDevicesStore to item_device rows. The store's list is
 * read at each call, so the adapter follows the store once it is notified of a change. A row shows
 * the nickname, else the name, else the IP, with the IP below. The edit icon calls
 * showDeviceDialog, and a tap calls openConnection.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DeviceItemBinding
import app.remote.devices.SavedDevicesStore
import app.remote.ui.DeviceViewHolder
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import connection.ConnectionReferer

/**
 * The saved devices, by nickname when they have one. A tap opens the connection screen; the edit
 * icon opens the device's dialog (rename, forget).
 */
class MyDevicesAdapter(private val activity: SearchActivityNew) : RecyclerView.Adapter<DeviceViewHolder>() {

    /**
     * Loads the saved devices from storage once, when the adapter is built.
     */
    val store: SavedDevicesStore = SavedDevicesStore.instance.also { it.loadSavedDevices() }

    /**
     * The cast throws ClassCastException if the store holds any other kind of device.
     */
    private fun device(position: Int) = store.savedDevices[position] as SavedContactableDevice

    /**
     * A null list counts as empty.
     */
    override fun getItemCount() = store.savedDevices?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DeviceViewHolder(DeviceItemBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)))

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = device(position)
        holder.binding.nameTv.text = device.nickname ?: device.name ?: device.ip
        holder.binding.ipTv.text = device.ip
        // Set on every bind, like the other row properties, because holders are recycled.
        holder.binding.editIv.visibility = View.VISIBLE
        holder.binding.editIv.setOnClickListener { activity.showDeviceDialog(device) }
        // Passes the device's isDiscovered flag, where the found list always passes true.
        holder.binding.root.setOnClickListener { activity.openConnection(device, device.isDiscovered, ConnectionReferer.SEARCH) }
    }
}
