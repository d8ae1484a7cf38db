package app.ui

import android.text.Editable
import android.text.TextWatcher
import app.bottomdialog.BottomDeviceDetailsDialogView
import app.dialogs.InputDialog
import app.tasks.MultiPurposeWorker
import bindings.InputDialogBinding
import bindings.TextInputBinding
import com.bravovik.remoteforandroidtv.form.FormActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ChangeNotifier
import model.AppItem
import textutil.HtmlText
import views.DialogBinder
import views.TextInputDialog
import views.refreshTextCoroutine

/**
 * One watcher serves several screens. Kinds 0 and 1 act in onTextChanged, 2 to 4 in
 * afterTextChanged, and any other kind validates the form.
 */
class FieldTextWatcher(@JvmField val target: Any, @JvmField val kind: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (kind != 0) {
            return
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> {
                // Empty text with no inserted characters is ignored, so the list is not rebuilt
                // for a no-op.
                if (count == 0 && s == "") {
                    return
                }
                val fragment = target as AllAppsFragment
                val adapter = fragment.allAppsAdapter
                // The visible list is cleared before filtering. An empty query then restores the
                // full lists.
                adapter.items.clear()
                adapter.notifyDataSetChanged()
                val searchText = s.toString()
                // Matching is case-insensitive with Locale.ROOT, so it does not depend on the
                // device language. For example, "cam" matches "Camera".
                val query = searchText.lowercase(Locale.ROOT)
                if (query == "") {
                    fragment.refreshAppLists(true)
                    return
                }
                // Filtering always starts from pendingItems, not from the current items. Deleting
                // characters therefore widens the results again.
                val sourceItems = fragment.allAppsAdapter.pendingItems
                val filteredItems = ArrayList<Any>()
                var index = 0
                var item: Any?
                while (true) {
                    if (index >= sourceItems.size) {
                        break
                    }
                    item = sourceItems[index]
                    val name: String = (item as AppItem).name
                    val normalizedName = name.lowercase(Locale.ROOT)
                    if (normalizedName.contains(query, false)) {
                        filteredItems.add(item)
                    }
                    index++
                }
                val result: ArrayList<Any> = filteredItems
                val adapterCopy = fragment.allAppsAdapter
                adapterCopy.items.addAll(result)
                adapterCopy.notifyDataSetChanged()
                return
            }
            1 -> {
                val binder = target as ChangeNotifier
                binder.notifyChanged()
                return
            }
            2, 3, 4 -> return
        }

        // Submit is enabled only when the first, email and password fields all hold non-blank
        // text.
        val activity = target as FormActivity
        var enable: Boolean
        val binding = activity.binding
        if (binding.firstInput.text != null && !binding.firstInput.text.isBlank()) {
            val emailValue = activity.binding.emailInput.text
            if (emailValue != null && !emailValue.isBlank()) {
                val passwordValue = activity.binding.passwordInput.text
                enable = (passwordValue != null && !passwordValue.isBlank())
            } else {
                enable = (false)
            }
        } else {
            enable = (false)
        }
        val submitButton = activity.binding.submitButton
        if (submitButton != null) {
            HtmlText.setDisabled(submitButton, (!enable))
        }
    }

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0, 1 -> return
            2 -> {
                val dialog = target as InputDialog
                val isEmpty: Boolean
                val binding = dialog.binding
                val inputDialogBinding = binding as InputDialogBinding
                val submitButton = inputDialogBinding.submitButton
                // Submit stays disabled while the text is null or empty. Whitespace alone still
                // counts as input.
                if (s == null) {
                    isEmpty = true
                } else {
                    isEmpty = s.toString() == ""
                }
                HtmlText.setDisabled(submitButton, isEmpty)
                return
            }
            3 -> {
                val current = s.toString()
                val binder = target as DialogBinder
                val previous = binder.lastText
                // Text that is equal in length or shorter counts as a deletion and goes to
                // userOnDeleteClick.
                if (previous.length >= current.length) {
                    binder.lastText = current
                    val deleteHandler = binder.userOnDeleteClick
                    if (deleteHandler != null) {
                        deleteHandler.invoke(binder, current)
                    }
                } else {
                    // The text is longer than before, so it is non-empty. Only its last character
                    // is reported. A trailing newline is skipped and lastText is not updated, so
                    // the next change is compared with the older text.
                    val lastChar = current.last().toString()
                    if (lastChar != "\n") {
                        binder.lastText = current
                        val changeHandler = binder.userOnTextChange
                        if (changeHandler != null) {
                            changeHandler.invoke(binder, lastChar, current)
                        }
                    }
                }
                return
            }
            4 -> {
                val dialog = target as TextInputDialog
                val binding = dialog.binding
                val inputDialogBinding = binding as TextInputBinding
                val inputText: Editable? = inputDialogBinding.input.text
                val query = inputText.toString()
                val worker = dialog.worker
                if (worker != null) {
                    val holder = (worker as MultiPurposeWorker).holder
                    val bottomHolder = holder as BottomDeviceDetailsDialogView
                    val lifecycleCallback = bottomHolder.callback
                    val scope = if (lifecycleCallback != null) lifecycleCallback.scope else null
                    if (scope != null) {
                        // The refresh runs on IO in the callback's scope. With no worker, callback
                        // or scope, the change is dropped.
                        scope.launch(Dispatchers.IO, block = refreshTextCoroutine(dialog, query))
                        return
                    }
                }
                return
            }
            else -> return
        }

    }
}
