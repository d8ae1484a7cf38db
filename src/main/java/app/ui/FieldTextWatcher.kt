/*
 * Reacts to text edits in one of several ways, chosen by kind. Kind 0 filters the all-apps list by
 * a case-insensitive name query. Kinds 2, 3 and 4 skip the form code, while any kind other than 0,
 * 2, 3 or 4 enables a form's submit button once three fields hold text. In afterTextChanged, kind
 * 2 disables a dialog's submit button while its input is empty. Kind 3 reports typed characters or
 * deletions to a DialogBinder's handlers.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import app.dialogs.InputDialog
import databinding.InputDialogBinding
import com.bravovik.remoteforandroidtv.form.FormActivity
import java.util.Locale
import app.remote.net.AgtvListItem
import textutil.HtmlText
import app.ui.devices.DialogBinder

/**
 * target must have the type its kind expects, otherwise the casts throw ClassCastException.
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
                if (count == 0 && s == "") {
                    return
                }
                val fragment = target as AllAppsFragment
                val adapter = fragment.allAppsAdapter
                // The list is emptied first, so for an empty query the job of refilling it is left
                // to refreshAppLists.
                adapter.items.clear()
                adapter.notifyDataSetChanged()
                val searchText = s.toString()
                // Both the query and the names are lowercased with Locale.ROOT, so "tv" matches
                // "MyTV Player" on any device locale.
                val query = searchText.lowercase(Locale.ROOT)
                if (query == "") {
                    fragment.refreshAppLists(true)
                    return
                }
                // Filtering always starts from pendingItems, so shortening the query widens the
                // result again, and matches keep their source order.
                val sourceItems = fragment.allAppsAdapter.pendingItems
                val filteredItems = ArrayList<AgtvListItem>()
                var index = 0
                var item: Any?
                while (true) {
                    if (index >= sourceItems.size) {
                        break
                    }
                    item = sourceItems[index]
                    val name: String = (item as AgtvListItem).name
                    val normalizedName = name.lowercase(Locale.ROOT)
                    if (normalizedName.contains(query, false)) {
                        filteredItems.add(item)
                    }
                    index++
                }
                val result: ArrayList<AgtvListItem> = filteredItems
                adapter.items.addAll(result)
                adapter.notifyDataSetChanged()
                return
            }
            // Kinds 2 and 3 do their work in afterTextChanged instead.
            2, 3, 4 -> return
        }

        // Submit is enabled only when the name, email and message fields all hold non-blank
        // text.
        val activity = target as FormActivity
        var enable: Boolean
        val binding = activity.binding
        if (binding.nameET.text != null && !binding.nameET.text!!.isBlank()) {
            val emailValue = activity.binding.firstET.text
            if (emailValue != null && !emailValue.isBlank()) {
                val messageValue = activity.binding.secondET.text
                enable = (messageValue != null && !messageValue.isBlank())
            } else {
                enable = (false)
            }
        } else {
            enable = (false)
        }
        val submitButton = activity.binding.submitLayout
        // Skipped when the binding has no submitLayout.
        if (submitButton != null) {
            HtmlText.setDisabled(submitButton, (!enable))
        }
    }

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            // Kinds 0 and 1 act in onTextChanged instead.
            0, 1 -> return
            2 -> {
                val dialog = target as InputDialog
                val isEmpty: Boolean
                val binding = dialog.binding
                val inputDialogBinding = binding as InputDialogBinding
                val submitButton = inputDialogBinding.submitBtn
                // A null Editable counts as empty, which disables submit.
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
                val previous = binder.inputText
                // Equal length also counts as a deletion, so replacing "abc" with "abd" calls the
                // delete handler with "abd".
                if (previous.length >= current.length) {
                    binder.inputText = current
                    val deleteHandler = binder.userOnDeleteClick
                    if (deleteHandler != null) {
                        deleteHandler.invoke(binder, current)
                    }
                } else {
                    // The text is longer than before, so it is non-empty. Only its last character
                    // is reported. A trailing newline is skipped and inputText is not updated, so
                    // the next change is compared with the older text.
                    val lastChar = current.last().toString()
                    if (lastChar != "\n") {
                        binder.inputText = current
                        val changeHandler = binder.userOnTextChange
                        if (changeHandler != null) {
                            // Going from "ab" to "abc" passes "c" and "abc".
                            changeHandler.invoke(binder, lastChar, current)
                        }
                    }
                }
                return
            }
            else -> return
        }

    }
}
