/*
 * Runnable that fills the strip editor with buttons and fades it in over the overlay.
 */
package tasks

import android.view.ViewGroup
import anim.fadeIn
import stripeditor.StripEditorView

/**
 * Fills the strip's editor (kind 5) with the buttons of [bankItems] and shows it in [overlay];
 * [savedItems] are the slots saved before, by position.
 */
class ShowStripEditorTask(
    private val editor: StripEditorView,
    private val overlay: ViewGroup,
    private val bankItems: HashMap<*, *>,
    private val savedItems: HashMap<String, String>?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        editor.setItems(bankItems)
        // Added only when detached, since hide removes it; adding a view that already has a parent
        // would throw.
        if (editor.parent == null) overlay.addView(editor, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        editor.fadeIn()
    }
}
