/*
 * Draws a dialog as a full-size child of a parent view. show() forces the lazy binding, runs
 * setupViews and bindListeners, attaches the dialog and fades it in. dismiss() fades it out,
 * removes it, and then calls onDismissed and the registered action. isShowing stops a second
 * dismiss from running anything, and showDuration and hideDuration only read and write the two
 * fade lengths.
 */
package app.ui.dialogs

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * A dialog drawn inside a screen's layout: it covers its parent, fades in when shown and fades
 * out and leaves the parent when dismissed. A tap beside its content dismisses it when
 * [dismissOnTap] is set. Subclasses give the binding and set up their views.
 */
abstract class BaseDialog(context: Context) : ConstraintLayout(context) {

    abstract val crashUniqueIdentifier: String

    open fun inflateBinding(): ViewBinding = createBinding()

    /**
     * Reached only when a subclass overrides neither inflateBinding nor this method; the message
     * names the dialog by crashUniqueIdentifier.
     */
    open fun createBinding(): ViewBinding =
        throw IllegalStateException("$crashUniqueIdentifier gives no binding")

    /** Inflated on first use; the dialog's views live in it. */
    val binding: ViewBinding by lazy { inflateBinding() }

    open var dismissOnTap: Boolean = false

    /** Whether the views under the dialog stop taking touches while it shows. */
    open var lockOtherViews: Boolean = true

    var popDuration: Long = 250L
    var dismissDuration: Long = 300L
    var animated: Boolean = true

    var showDuration: Long
        get() = popDuration
        set(value) { popDuration = value }

    var hideDuration: Long
        get() = dismissDuration
        set(value) { dismissDuration = value }

    var isShowing = false
        private set

    open fun setupViews() {}

    open fun bindListeners() {}

    open fun onDismissed() {}

    private var dialogDidDismissed: (() -> Unit)? = null

    /** Runs [action] once the dialog has been dismissed and left its parent. */
    fun setDialogDidDismissed(action: () -> Unit) {
        dialogDidDismissed = action
    }

    open fun postWithRunnable(predicate: Runnable) {
        post(predicate)
    }

    /** Adds the dialog over [parent] and fades it in. */
    fun show(parent: ViewGroup) {
        binding
        setupViews()
        bindListeners()
        // A clickable full-size view takes the touches meant for the views beneath it. It must
        // also stay clickable for a tap beside the content to dismiss it.
        isClickable = lockOtherViews || dismissOnTap
        setOnClickListener { if (dismissOnTap) dismiss() }
        (this.parent as? ViewGroup)?.removeView(this)
        // A view may have only one parent, so the removal on the line above lets a second show()
        // move the dialog here.
        parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        isShowing = true
        showAnimated(null)
    }

    open fun showAnimated(onEndCallback: Runnable?) {
        if (!animated) {
            alpha = 1f
            onEndCallback?.run()
            return
        }
        alpha = 0f
        animate().alpha(1f).setDuration(popDuration).withEndAction { onEndCallback?.run() }.start()
    }

    /** Fades the dialog out and takes it out of its parent. */
    open fun dismiss() {
        if (!isShowing) return
        isShowing = false
        val remove = Runnable {
            (parent as? ViewGroup)?.removeView(this)
            onDismissed()
            dialogDidDismissed?.invoke()
        }
        // With animation off, the removal and both callbacks run at once on the calling thread.
        if (animated) animate().alpha(0f).setDuration(dismissDuration).withEndAction(remove).start() else remove.run()
    }
}
