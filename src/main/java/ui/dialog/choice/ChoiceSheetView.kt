/*
 * Builds a dialog that lists plain strings through a StringAdapter. createBinding inflates the
 * layout into this view and checks seven children in order, throwing a NullPointerException that
 * names the first one absent. Only the background image, list, button layout and content layout
 * are kept in the binding; the other three just have to exist. setupViews wires the list and makes
 * this view the adapter's listener, so StringAdapter can reach userOnBindViewHolder while binding
 * rows.
 */
package ui.dialog.choice

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import callback.ItemCallback
import app.remote.clicks.ClickDispatcher
import databinding.ChoiceSheetBinding
import app.ui.dialogs.BaseDialog
import gesture.TouchHandler
import touch.TouchAction

class ChoiceSheetView(context: Context) : BaseDialog(context), StringListListener {

    override fun getCrashUniqueIdentifier() = "cldv"

    override fun createBinding(): ViewBinding {
        val view = View.inflate(context, 2131558487, this)
        // the id of the first required view that is missing
        var id = 2131362056
        val backgroundIv = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362056)
        if (backgroundIv != null) {
            id = 2131362344
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, 2131362344)
            if (recyclerView != null) {
                id = 2131362422
                val buttonLayout = ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131362422)
                if (buttonLayout != null) {
                    id = 2131362606
                    val contentLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362606)
                    if (contentLayout != null) {
                        id = 2131362607
                        if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362607) != null) {
                            id = 2131362659
                            if (ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362659) != null) {
                                id = 2131362821
                                if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821) != null) {
                                    return ChoiceSheetBinding(view as ConstraintLayout, backgroundIv, recyclerView, buttonLayout, contentLayout)
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override var dismissOnTap: Boolean = true

    /**
     * StringAdapter calls this after setting a row's text, direction and gravity, passing the row
     * binding and string, so whatever it changes wins over those defaults.
     */
    var userOnBindViewHolder: ItemCallback? = null

    var userOnItemClick: ItemCallback? = null

    var adapter = StringAdapter()

    /**
     * setupViews gives this one instance to both the background image and the content layout, so
     * touches on either go to the same handler.
     */
    private val touchListener = TouchHandler(TouchAction(this, 19), 0.0f, 6)

    /**
     * This is built from the context rather than from this view, and setupViews attaches it to
     * buttonLayout as its click listener.
     */
    private val dismissClickListener = ClickDispatcher(context, 29)

    /**
     * Each access casts binding to ChoiceSheetBinding, the type createBinding returns; any other
     * binding type would make these casts throw.
     */
    override fun setupViews() {
        (binding as ChoiceSheetBinding).recyclerView.adapter = adapter
        adapter.listener = this
        (binding as ChoiceSheetBinding).recyclerView.layoutManager = LinearLayoutManager(context)
        val backgroundIv: View = (binding as ChoiceSheetBinding).backgroundIv
        backgroundIv.setOnTouchListener(touchListener)
        (binding as ChoiceSheetBinding).contentLayout.setOnTouchListener(touchListener)
        (binding as ChoiceSheetBinding).buttonLayout.setOnClickListener(dismissClickListener)
    }

}
