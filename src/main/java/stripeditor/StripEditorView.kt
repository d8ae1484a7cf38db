/*
 * A full-size overlay view that lists pickable strip buttons in a vertical RecyclerView. setItems
 * fills it from a bank keyed by category, taps go to itemAction, and hide fades it out and
 * detaches it from its parent layer.
 */
package stripeditor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import anim.fadeOut
import app.topstrip.StripActionListener
import app.topstrip.StripListener
import com.bravovik.remoteforandroidtv.R
import databinding.StripItemBinding
import stripitems.StripButtonItem
import stripitems.StripCategory
import stripitems.StripItemViewHolder

/**
 * The picker of the top strip's edit mode, over the touchpad: the buttons that can be put on the
 * strip, one row each; a tap on a row hands its button to [itemAction].
 */
class StripEditorView(context: Context) : ConstraintLayout(context) {

    private var callback: StripListener? = null
    private var collectionDelegate: StripActionListener? = null
    /**
     * Null means taps on a row do nothing. The lambda is read at tap time, so it can be set after
     * binding.
     */
    var itemAction: ((Any?) -> Unit)? = null
    private val list = RecyclerView(context)
    /**
     * Backing list of the inner adapter; setItems replaces its contents in place.
     */
    private val items = ArrayList<StripButtonItem>()

    init {
        setBackgroundResource(R.color.top_bar_background)
        list.id = R.id.stripEditorList
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<StripItemViewHolder>() {
            override fun getItemCount(): Int = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StripItemViewHolder =
                StripItemViewHolder(StripItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

            override fun onBindViewHolder(holder: StripItemViewHolder, position: Int) {
                val item = items[position]
                (holder.binding as StripItemBinding).nameTV.text = item.name
                // Each row's listener keeps the item it was bound with.
                holder.itemView.setOnClickListener { itemAction?.invoke(item) }
            }
        }
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setCallback(callback: StripListener) {
        this.callback = callback
    }

    fun setCollectionDelegate(delegate: StripActionListener) {
        collectionDelegate = delegate
    }

    /** Lists the buttons of every group of [bank], group by group in the order of StripCategory. */
    fun setItems(bank: Map<*, *>) {
        items.clear()
        // Group order is the enum order, not the map's, so a bank {media: [Play], navigation:
        // [Up]} lists Up before Play.
        for (category in StripCategory.values()) {
            (bank[category] as? List<*>)?.filterIsInstance<StripButtonItem>()?.let { items.addAll(it) }
        }
        // The whole list changes, so every row is rebound.
        list.adapter?.notifyDataSetChanged()
    }

    /** Fades the picker out and takes it off its layer, which is hidden too. */
    fun hide() {
        // The parent is taken before the fade starts; if there is none, the fade still runs and
        // nothing is removed.
        val layer = parent as? ViewGroup
        fadeOut(endAction = Runnable {
            layer?.removeView(this)
            layer?.visibility = View.GONE
        })
    }
}
