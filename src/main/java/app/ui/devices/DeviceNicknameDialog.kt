/*
 * Dialog for renaming a saved device and picking its avatar. It inflates rfa_nd, binds the save
 * button, the nickname field and the avatar list, and acts as the avatar adapter's click listener.
 * The device field must be set before use. onDismissed clears it, after which the saveNickname and
 * saveDeviceName extensions return without doing anything. postWithRunnable also queues a ViewTask
 * on the avatar list before handing the runnable to the base dialog.
 */
package app.ui.devices

import actions.TouchAction
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ui.FieldTextWatcher
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import databinding.DeviceNicknameBinding
import app.ui.dialogs.BaseDialog as BaseDialogView
import keyboard.hideKeyboard
import tasks.ViewTask
import touch.TouchHandler

class DeviceNicknameDialog(context: Context) : BaseDialogView(context), AvatarClickListener {

    /**
     * Called on the main thread by saveNickname and saveDeviceName, and only after the store
     * reports a successful save.
     */
    var callback: NicknameDialogCallback? = null
    /**
     * While this is null, both save extensions return immediately.
     */
    var device: SavedContactableDevice? = null
    override var dismissOnTap = true
    /**
     * The adapter gets this dialog as its AvatarClickListener, so avatar picks are reported back
     * here.
     */
    val adapter = DeviceAdapter(this)

    /** @return A unique identifier for crash reporting. */
    override val crashUniqueIdentifier: String
        get() = "bgcdv"

    /**
     * The required views are checked in order, and missingId always names the first one not found.
     * For example, if btnSave and deviceNicknameTv exist but rv is missing, the exception names
     * R.id.rv.
     */
    override fun createBinding(): ViewBinding {
        val root = View.inflate(context, R.layout.rfa_nd, this)

        // id of the first required view that is missing
        var missingId = R.id.btnSave
        val btnSave = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.btnSave)
        if (btnSave != null) {
            missingId = R.id.deviceNicknameTv
            val deviceNicknameTv = ViewBindings.findChildViewById<AppCompatEditText>(root, R.id.deviceNicknameTv)
            if (deviceNicknameTv != null) {
                missingId = R.id.rv
                val rv = ViewBindings.findChildViewById<RecyclerView>(root, R.id.rv)
                if (rv != null) {
                    missingId = R.id.tvName
                    // tvName must be present but is only checked. It is not stored in the binding.
                    if (ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.tvName) != null) {
                        return DeviceNicknameBinding(root as ConstraintLayout, btnSave, deviceNicknameTv, rv)
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun bindListeners() { with(binding as DeviceNicknameBinding) {
        // Save uses a touch listener rather than a click listener. The nickname field gets both a
        // text watcher and an editor-action listener.
        btnSave.setOnTouchListener(TouchHandler(TouchAction(this@DeviceNicknameDialog, 22)))
        deviceNicknameTv.addTextChangedListener(FieldTextWatcher(this@DeviceNicknameDialog, 4))
        deviceNicknameTv.setOnEditorActionListener(EditorActionListener(this@DeviceNicknameDialog, 1))
    } }

    override fun onDismissed() {
        // The keyboard is hidden first. Clearing device afterwards makes any later save call a
        // no-op until a new device is set.
        hideKeyboard(this)
        device = null
    }

    override fun postWithRunnable(predicate: Runnable) {
        val view: View = (binding as DeviceNicknameBinding).rv
        // The ViewTask goes onto rv's UI-thread queue before the base class handles the predicate.
        view.post(ViewTask(2, view, this))
        super.postWithRunnable(predicate)
    }
}
