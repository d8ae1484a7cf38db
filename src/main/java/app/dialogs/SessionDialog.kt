/*
 * Three-button dialog for a session choice: switch, cancel and learn more. Each button is routed
 * through SwitchDialogClickListener to an optional callback, and the dialog is then dismissed.
 * createBinding requires seven child views but keeps only four of them plus the root. setupViews
 * adds a direction arrow to the learn-more text and attaches the touch listeners. The switch and
 * learn-more paths read a SessionState from a view's tag, so the caller must set that tag before
 * the user can tap.
 */
package app.dialogs

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.TextUtilsCompat
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ui.dialogs.BaseDialog
import databinding.DialogBinding
import session.SessionState
import touch.TouchHandler
import java.util.Locale

class SessionDialog(context: Context) : BaseDialog(context) {
    override val crashUniqueIdentifier = "bscdv"

    /**
     * Gets the SessionState read from the tapped view's tag.
     */
    var userOnSwitchClick: ((SessionDialog, SessionState) -> Unit)? = null
    var userOnCancelClick: ((SessionDialog) -> Unit)? = null
    /**
     * Gets the SessionState stored in switchBtn's tag, not in the learn-more view's tag.
     */
    var userOnLearnMoreClick: ((SessionDialog, SessionState) -> Unit)? = null
    override var dismissOnTap = true

    // On Touch Listeners
    private val cancelTouchListener = TouchHandler(SwitchDialogClickListener(this, 1))
    /**
     * Kind 0 is learn more, kind 1 is cancel and kind 2 is switch in SwitchDialogClickListener.
     */
    private val learnMoreTouchListener = TouchHandler(SwitchDialogClickListener(this, 0))
    private val switchTouchListener = TouchHandler(SwitchDialogClickListener(this, 2))

    // Inflates the layout and binds its required child views
    override fun createBinding(): ViewBinding {
        val view = View.inflate(context, 2131558482, this)
        // Tracks each lookup's id so the thrown message names the first missing view; three text
        // views are required but not bound.
        var id = 2131362002
        val cancelBtn = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362002)
        if (cancelBtn != null) {
            id = 2131362004
            if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362004) != null) {
                id = 2131362356
                val learnMoreTV = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362356)
                if (learnMoreTV != null) {
                    id = 2131362771
                    val messageTV = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362771)
                    if (messageTV != null) {
                        id = 2131362776
                        val switchBtn = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362776)
                        if (switchBtn != null) {
                            id = 2131362777
                            if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362777) != null) {
                                id = 2131362821
                                if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821) != null) {
                                    return DialogBinding(
                                        view as ConstraintLayout,
                                        cancelBtn,
                                        learnMoreTV,
                                        messageTV,
                                        switchBtn
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun setupViews() {
        // Picks the arrow from the default locale's layout direction: LTR gets a right arrow, and
        // RTL or any other value gets a left arrow. The arrow is appended to the current text, so
        // each run of setupViews adds one more.
        val arrowCharacter = when (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())) {
            View.LAYOUT_DIRECTION_LTR -> "\u2192"
            else -> "\u2190"
        }
        (binding as DialogBinding).learnMoreTV.text =
            (binding as DialogBinding).learnMoreTV.text.toString() + " " + arrowCharacter

        // Set up touch listeners
        (binding as DialogBinding).switchBtn.setOnTouchListener(switchTouchListener)
        (binding as DialogBinding).cancelBtn.setOnTouchListener(cancelTouchListener)
        (binding as DialogBinding).learnMoreTV.setOnTouchListener(learnMoreTouchListener)
    }
}
