/*
 * Holds one cast media row and its view binding.
 */
package app.media

import androidx.recyclerview.widget.RecyclerView
import databinding.CastMediaItemBinding

class MediaViewHolder(val binding: CastMediaItemBinding) : RecyclerView.ViewHolder(binding.root)
