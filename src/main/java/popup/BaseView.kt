/*
 * Base for bottom sheets that live as child views of a screen's container. show inflates the
 * binding, runs the setup hooks in order, adds the view and slides it up. dismiss slides the view
 * down by its height, removes it, then calls onClosed and the given Runnable. Subclasses supply
 * the binding through inflateBinding or createBinding and override the no-op hooks. The companion
 * gives Java callers static forms of these calls.
 */
package popup

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.ui.dialogs.BaseDialog

/**
 * A sheet drawn at the bottom of a screen's container: shown in the container, slid in and out,
 * closed by [close] or [dismiss]. Subclasses give the binding and set up their views.
 */
abstract class BaseView(context: Context) : ConstraintLayout(context) {

    /**
     * Used in the error text when a subclass gives no binding.
     */
    abstract fun getCrashUniqueIdentifier(): String

    open fun inflateBinding(): ViewBinding = createBinding()

    /**
     * Throws by default, so a subclass must override this or inflateBinding before show first
     * touches the binding.
     */
    open fun createBinding(): ViewBinding =
        throw IllegalStateException("${getCrashUniqueIdentifier()} gives no binding")

    /** Inflated on first use; the sheet's views live in it. */
    val binding: ViewBinding by lazy { inflateBinding() }

    open var dismissOnTap: Boolean = false

    /**
     * Milliseconds of the slide-out, read through getDismissDuration so that a subclass may
     * override either one.
     */
    private var dismissDurationMillis = 300L

    /**
     * True from show until the removal step of dismiss; only this class changes it.
     */
    var isShowing = false
        private set

    private var onCloseCallback: Any? = null

    open fun initViews() {}

    open fun setupViews() {}

    open fun setUpViews() {}

    /** Places the sheet at the bottom of its container. */
    open fun setupLayout() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    open fun attachToParent() {}

    open fun getDraggableParent(): ConstraintLayout? = null

    /**
     * By default the completion runs at once, which is how show reaches restoreLastUsedRemote.
     */
    open fun animateHeight(completion: Runnable) {
        completion.run()
    }

    open fun restoreLastUsedRemote(cb: Runnable?) {
        cb?.run()
    }

    open fun getDismissDuration(): Long = dismissDurationMillis

    open fun setDismissDuration(dismissDuration: Long) {
        dismissDurationMillis = dismissDuration
    }

    open fun getOptionalContext(): Context? = context

    open fun expand() {}

    open fun onClosed() {}

    /** Lays the sheet out for a portrait screen; the sheets that differ by orientation override it. */
    open fun applyPortrait() {}

    /** Lays the sheet out for a landscape screen. */
    open fun applyLandscape() {}

    /**
     * Shows the sheet at the bottom of [container]; with [replace], sheets already shown there are
     * dismissed first. [callback] is kept and handed back when the sheet closes.
     */
    fun show(container: ViewGroup, replace: Boolean, addToBackStack: Boolean, callback: Any?) {
        if (replace) {
            // Walks down from the last child because dismiss(false) removes each sheet at once,
            // which would shift the later indexes in an upward walk. If this sheet is already in
            // the container, it is dismissed too and then added again.
            for (i in container.childCount - 1 downTo 0) (container.getChildAt(i) as? BaseView)?.dismiss(false, null)
        }
        onCloseCallback = callback
        // Reading the lazy property inflates the binding before the setup hooks, which may use its
        // views.
        binding
        setupLayout()
        // initViews, setupViews and setUpViews run in this order, all before the view joins the
        // container.
        initViews()
        setupViews()
        setUpViews()
        (parent as? ViewGroup)?.removeView(this)
        // Uses the params set by setupLayout: full width and wrapped height.
        container.addView(this, layoutParams)
        attachToParent()
        isShowing = true
        // Starts 400 pixels below its place and slides up over 250 ms; after that, animateHeight
        // runs, and then restoreLastUsedRemote.
        translationY = 400f
        animate().translationY(0f).setDuration(250L).withEndAction { animateHeight(Runnable { restoreLastUsedRemote(null) }) }.start()
    }

    open fun close() {
        dismiss(true, null)
    }

    open fun dismiss() {
        dismiss(true, null)
    }

    /** Slides the sheet out (at once without [animate]) and runs [onDismissed] when it is gone. */
    fun dismiss(animate: Boolean = true, onDismissed: Runnable? = null) {
        // isShowing is cleared before onClosed, so both onClosed and onDismissed see the sheet as
        // gone.
        val remove = Runnable {
            (parent as? ViewGroup)?.removeView(this)
            isShowing = false
            onClosed()
            onDismissed?.run()
        }
        // Slides down by the sheet's own height; a view that was never laid out has height 0, so
        // it does not move before it is removed.
        if (animate) animate().translationY(height.toFloat()).setDuration(getDismissDuration()).withEndAction(remove).start()
        else remove.run()
    }

    open fun dismissWithAction(runnable: Runnable) {
        dismiss(true, runnable)
    }

    open fun stopVoiceAnimations(cb: Runnable?) {
        cb?.run()
    }

    companion object {
        @JvmStatic
        fun show(dialog: BaseView, container: ViewGroup, replace: Boolean, addToBackStack: Boolean, callback: Any?, flags: Int) =
            dialog.show(container, replace, addToBackStack, callback)

        @JvmStatic
        fun dismiss(dialog: BaseView, animate: Boolean, onDismissed: Runnable?, flags: Int) =
            dialog.dismiss(animate, onDismissed)

        @JvmStatic
        fun hide(dialog: BaseView, animate: Boolean) = dialog.dismiss(animate, null)
    }
}

/** Shows [this] dialog over [parent]. */
fun BaseDialog.display(parent: ViewGroup) = show(parent)
