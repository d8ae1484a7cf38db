/*
 * Builds a full view holding a title, a background image and a RecyclerView driven by a
 * ChoiceAdapter. createBinding inflates the layout into this view and checks the three children in
 * order, throwing a NullPointerException that names the first one absent. setupViews then attaches
 * the adapter, registers this view as its listener and gives the list a vertical
 * LinearLayoutManager.
 */
package ui.dialog.choice

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import popup.BaseView as BaseBindingView
import callback.ItemCallback
import databinding.ChoiceListBinding
import gesture.TouchHandler
import touch.TouchAction

class ChoiceListView(context: Context) : BaseBindingView(context), ChoiceAdapterListener {

    override fun getCrashUniqueIdentifier() = "bscldv"

    var userOnItemClick: ItemCallback? = null

    /**
     * ChoiceAdapter calls this after filling each row, passing the row binding and item, so
     * whatever it changes overrides the row's defaults. It is reached only while this view is the
     * adapter's listener, which setupViews arranges.
     */
    var userOnBindViewHolder: ItemCallback? = null

    var adapter = ChoiceAdapter()

    override fun createBinding(): ViewBinding {
        val view = View.inflate(context, 2131558480, this)
        // the id of the first required view that is missing
        var id = 2131362056
        val backgroundIv = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362056)
        if (backgroundIv != null) {
            id = 2131362344
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, 2131362344)
            if (recyclerView != null) {
                id = 2131362821
                val titleTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821)
                if (titleTv != null) {
                    return ChoiceListBinding(view as ConstraintLayout, backgroundIv, recyclerView, titleTv)
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override var dismissOnTap: Boolean = true

    private val touchListener = TouchHandler(TouchAction(this, 18), 0.0f, 6)

    override fun setupViews() {
        (binding as ChoiceListBinding).recyclerView.adapter = adapter
        adapter.listener = this
        (binding as ChoiceListBinding).recyclerView.layoutManager = LinearLayoutManager(context)
        (binding as ChoiceListBinding).backgroundIv.setOnTouchListener(touchListener)
    }

}
