/*
 * Holds the views of one options row; they all start null, so whoever binds the holder must find
 * and assign them first.
 */
package app.options

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of an options list: its icon, name and check box. */
class OptionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var ivLeftIcon: ImageView? = null
    var tvName: TextView? = null
    var checkBox: CheckBox? = null
}
