/*
 * Binds each found ContactableDevice to an item_device row by name or IP, hides the edit icon, and
 * sends a tap to SearchActivityNew.openConnection. The devices list is filled from outside, and
 * whoever changes it must notify the adapter.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DeviceItemBinding
import app.remote.ui.DeviceViewHolder
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import connection.ConnectionReferer

/** The TVs found on the network; a tap opens the connection screen for the TV. */
class AvailableDevicesAdapter(private val activity: SearchActivityNew) : RecyclerView.Adapter<DeviceViewHolder>() {

    val devices = ArrayList<ContactableDevice>()

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DeviceViewHolder(DeviceItemBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)))

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        // A device with no name shows its IP on both lines.
        holder.binding.nameTv.text = device.name ?: device.ip
        holder.binding.ipTv.text = device.ip
        // Set on every bind because a recycled holder keeps whatever was last set on it.
        holder.binding.editIv.visibility = View.GONE
        // Passes true, where the saved list passes each device's isDiscovered.
        holder.binding.root.setOnClickListener { activity.openConnection(device, true, ConnectionReferer.SEARCH) }
    }
}
