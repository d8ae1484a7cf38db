/*
 * RecyclerView holder whose item view is a MusicActionView, also kept in binding for direct
 * access.
 */
package ui.holders;

import androidx.recyclerview.widget.RecyclerView;

import slideshow2.MusicActionView;

public final class BindingViewHolder extends RecyclerView.ViewHolder {
    public final MusicActionView binding;

    public BindingViewHolder(MusicActionView binding) {
        super(binding);
        this.binding = binding;
    }
}
