/*
 * Declares the host contract the app list adapters use to get a Context, and two view holders that
 * each keep the binding their row was inflated from.
 */
package app.ui

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import databinding.AppItemBinding
import databinding.RecentAppItemBinding

/** What the app list adapters need of their host: a Context for the icons. */
interface LanguageListView {
    fun getContext(): Context?
}

class AppViewHolder(val binding: AppItemBinding) : RecyclerView.ViewHolder(binding.root)

class RecentAppViewHolder(val binding: RecentAppItemBinding) : RecyclerView.ViewHolder(binding.root)
