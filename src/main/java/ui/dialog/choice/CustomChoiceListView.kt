/*
 * Builds a bottom sheet with a drag handle, a list, a primary text control, a secondary image
 * control and a status area made of a progress bar and text. createBinding inflates the layout
 * into this view and checks ten children in order, throwing a NullPointerException that names the
 * first one absent; it keeps eight of them in the binding. setupViews registers this view as the
 * drag handle's callback and routes primary and secondary clicks to callback through
 * ChoiceClickListener. The list's adapter comes from outside through setupList.
 */
package ui.dialog.choice

import android.content.Context
import android.view.View
import android.widget.ProgressBar

import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import com.bravovik.remoteforandroidtv.addtomodulesssss.views.DragHandleView
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView

import anim.ViewAnimations
import popup.BaseView as BaseBindingView
import databinding.CustomChoiceBinding
import drag.SheetLayout
import layout.ConstraintUtils
import app.bottomdialog.CompletionRunnable
import sheet.SheetCompletion
import sheet.SheetUtils

class CustomChoiceListView(context: Context) : BaseBindingView(context),
    SheetLayout {

    companion object {

        /**
         * Gives the list any adapter plus a vertical LinearLayoutManager built from the list
         * view's context. It casts listView.binding, so it must run only once that binding is a
         * CustomChoiceBinding.
         */
        fun setupList(listView: CustomChoiceListView, adapter: RecyclerView.Adapter<*>) {
            val layoutManager = LinearLayoutManager(listView.context)
            (listView.binding as CustomChoiceBinding).recyclerView.adapter = adapter
            (listView.binding as CustomChoiceBinding).recyclerView.layoutManager = layoutManager
        }

    }

    override fun getCrashUniqueIdentifier() = "bccldv"

    /**
     * ChoiceClickListener reads this at click time, so it can be set after setupViews. While it is
     * null, clicks do nothing.
     */
    var callback: ChoiceCallback? = null

    /**
     * Holds a dimension resource id, not a pixel count. animateHeight resolves it to pixels, and
     * uses 550 directly while it is null.
     */
    private var initialHeight: Int? = null

    override fun dismiss() {
        SheetUtils.close(this, false, null, 2)
    }

    override fun getDraggableParent(): ConstraintLayout? = this

    override fun createBinding(): ViewBinding {
        val view = View.inflate(context, 2131558472, this)
        // the id of the first required view that is missing
        var id = 2131361945
        val secondaryIv = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131361945)
        if (secondaryIv != null) {
            id = 2131362057
            val primaryTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362057)
            if (primaryTv != null) {
                id = 2131362149
                val dragHandle = ViewBindings.findChildViewById<DragHandleView>(view, 2131362149)
                if (dragHandle != null) {
                    id = 2131362150
                    if (ViewBindings.findChildViewById<RoundView>(view, 2131362150) != null) {
                        id = 2131362346
                        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, 2131362346)
                        if (recyclerView != null) {
                            id = 2131362372
                            if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131362372) != null) {
                                id = 2131362758
                                val statusLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362758)
                                if (statusLayout != null) {
                                    id = 2131362760
                                    val statusPb = ViewBindings.findChildViewById<ProgressBar>(view, 2131362760)
                                    if (statusPb != null) {
                                        id = 2131362763
                                        val statusTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362763)
                                        if (statusTv != null) {
                                            id = 2131362824
                                            val textTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362824)
                                            if (textTv != null) {
                                                return CustomChoiceBinding(view as ConstraintLayout, secondaryIv, primaryTv,
                                                    dragHandle, recyclerView, statusLayout, statusPb, statusTv, textTv)
                                            }
                                        }
                                    }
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

    /**
     * Type 0 maps to onPrimaryClick, and any other type, here 1, maps to onSecondaryClick.
     */
    override fun setupViews() {

        // setup tag
        tag = "BottomCustomChoiceListDialogView"

        // setup the draggable view
        (binding as CustomChoiceBinding).dragHandle.setCallback(this)

        // setup click listeners
        (binding as CustomChoiceBinding).primaryTv.setOnClickListener(ChoiceClickListener(this, 0))
        (binding as CustomChoiceBinding).secondaryIv.setOnClickListener(ChoiceClickListener(this, 1))

    }

    /**
     * completion must be a SheetCompletion, or the cast throws ClassCastException. Example: after
     * setInitialHeight with a 300dp dimension at density 2.0, the target is 600 pixels; without
     * that call it stays 550.
     */
    override fun animateHeight(completion: Runnable) {
        ConstraintUtils.expandTo(if (initialHeight != null) resources.getDimensionPixelSize(initialHeight!!) else 550, 350L, this, CompletionRunnable(completion as SheetCompletion, 1))
    }

    fun setInitialHeight(@DimenRes height: Int) {
        initialHeight = height
    }

    override fun attachToParent() {
        // Does nothing unless the parent is a ConstraintLayout. Otherwise it sets a background
        // drawable, connects this view's BOTTOM to the parent's BOTTOM with 0, wraps content and
        // centers it.
        val parent = parent as? ConstraintLayout ?: return
        setBackgroundResource(2131231057)
        ConstraintUtils.connectSides(this, ConstraintSet.BOTTOM, parent, ConstraintSet.BOTTOM, 0)
        ConstraintUtils.wrapContent(this)
        ConstraintUtils.centerView(this)
    }

    /**
     * size and color must be dimension and color resource ids, since StatusUpdateRunnable resolves
     * them with getDimension and ContextCompat.getColor. The status text is not changed here; the
     * runnable that changes it is handed to ViewAnimations.animateOut on the status text.
     */
    fun updateStatus(animate: Boolean, status: String, size: Int, color: Int) {
        ViewAnimations.animateOut((binding as CustomChoiceBinding).statusTv, 200L, StatusUpdateRunnable(this, status, size, color, animate), 0, 4)
    }

}
