/*
 * RecyclerView adapter for the remotes carousel. It shows each RemoteItem's name and forwards
 * clicks to RemoteUiHelpers.onRemoteClicked. Replacing items redraws every row.
 */
package app.remote.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.RemoteUiHelpers
import app.remote.model.RemoteItem
import app.remote.select.RemotesScreen
import com.bravovik.remoteforandroidtv.R

/** The remotes of the carousel; a click hands the remote to the screen. */
class ListPresenter(private val screen: RemotesScreen) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<RemoteItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** The pictures of the remotes that have one, by remote id. */
    val iconsById = HashMap<String?, ByteArray>()

    /** Set when the screen comes back, so that the carousel is drawn again. */
    var shouldRefresh = false
    /**
     * Starts false, so a new adapter drops clicks until something enables it.
     */
    var clicksEnabled = false

    override fun getItemCount(): Int = items.size

    /**
     * Ids are positions, so they are unique only within the current list.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.remote_select_item, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.remoteName)!!.text = item.name
        holder.itemView.setOnClickListener {
            // The click passes an empty picture; iconsById is not read here.
            if (clicksEnabled) RemoteUiHelpers.onRemoteClicked(screen, item, ByteArray(0))
        }
    }
}
