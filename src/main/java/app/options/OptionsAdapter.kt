package app.options

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.remote.clicks.ClickDispatcher
import com.bravovik.remoteforandroidtv.R

/**
 * Adapter for the options list. dataSet starts empty, so nothing is shown until entries are added.
 * Every entry must be an OptionsItemObj.
 */
class OptionsAdapter(
        val callback: OptionsCallback
): RecyclerView.Adapter<OptionsViewHolder>() {
    val dataSet = ArrayList<Any>()
    /**
     * One listener instance is shared by every row, so it is built once with the adapter.
     */
    private val clickListener = ClickDispatcher(this, 18)

    override fun onBindViewHolder(holder: OptionsViewHolder, position: Int) {
        // every entry must be an OptionsItemObj; nothing else is bound
        dataSet[position] as OptionsItemObj
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionsViewHolder {
        // Inflated detached because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.options_item, parent, false)
        val viewHolder = OptionsViewHolder(view)
        with(viewHolder) {
            ivLeftIcon = view.findViewById(R.id.ivLeftIcon)
            tvName = view.findViewById(R.id.tvName)
            checkBox = view.findViewById(R.id.cbIsSelected)
            itemView.setOnClickListener(clickListener)
        }
        return viewHolder
    }
}
