/*
 * Shows help topics in a RecyclerView. onCreateViewHolder inflates a row and gives it the one
 * shared ClickDispatcher. onBindViewHolder stores the row's position in its tag, which is how that
 * dispatcher knows the tapped topic, then fills the title and the first line's description and
 * icon.
 */
package app.remote.clicks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.HelpSelectionView
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.help.objs.DBHelpItemsWrapper

/**
 * The help topics: each row shows the topic's title and its line (description and icon); a tap
 * opens the topic's instructions (ClickDispatcher kind 0, the row's tag is its position).
 */
class HelpItemsAdapter(val data: DBHelpItemsWrapper, val callback: HelpSelectionView?) :
    RecyclerView.Adapter<HelpItemsAdapter.Holder>() {

    private val clickListener = ClickDispatcher(this, 0)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.helpItemTitle)!!
        val description: TextView = view.findViewById<TextView>(R.id.helpItemDescription)!!
        val icon: TextView = view.findViewById<TextView>(R.id.helpItemIcon)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.help_item, parent, false)
        view.setOnClickListener(clickListener)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data.items[position]
        // Set again on every bind, since a recycled holder would otherwise report an older
        // position.
        holder.itemView.tag = position
        holder.title.text = item.title
        // With no lines, both views get null and show nothing instead of a recycled row's text.
        val line = item.items.firstOrNull()
        holder.description.text = line?.desc
        holder.icon.text = line?.icon
    }

    override fun getItemCount(): Int = data.items.size
}
