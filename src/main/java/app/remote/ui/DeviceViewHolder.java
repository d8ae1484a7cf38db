/*
 * RecyclerView row holder that keeps the generated DeviceItemBinding for one row; the binding's
 * root must be a ConstraintLayout, as the constructor casts it.
 */
package app.remote.ui;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.DeviceItemBinding;

public final class DeviceViewHolder extends RecyclerView.ViewHolder {
   public final DeviceItemBinding binding;

   public DeviceViewHolder(DeviceItemBinding deviceItemBinding) {
      super((ConstraintLayout) deviceItemBinding.getRoot());
      this.binding = deviceItemBinding;
   }
}
