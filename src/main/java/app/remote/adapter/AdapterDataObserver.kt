/*
 * Redraws the whole wrapper on a full data change; the range-change callbacks keep RecyclerView's
 * empty defaults.
 */
package app.remote.adapter

import androidx.recyclerview.widget.RecyclerView

/** Passes every change of the wrapped adapter on to its [wrapper]. */
class AdapterDataObserver(private val wrapper: AdapterWrapper) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = wrapper.notifyDataSetChanged()
}
