/*
 * A single Function1 class whose three untyped fields are read differently by each numbered branch
 * of invoke. Branch 0 starts listening if audio recording is permitted, and otherwise asks the
 * content model's launcher for that permission. Branch 3 turns a search outcome into an Exception
 * for a wrapped callback. Branch 4 builds an icon dialog and shows it over a constraint layout.
 * Only branch 3 reads the argument, and any other kind value makes invoke do nothing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch2

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.AppDialog
import app.reader.ActionLambda
import app.remote.select.RemotesScreen
import app.ui.dialogs.DialogFactory
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.InternalCoroutinesApi
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.main.ContentModel
import app.remote.ui3.VoiceCommandView
import app.tasks.MultiPurposeWorker
import voice.AppSearchIntent

/** One-argument lambda whose body is chosen by [kind]. */
class StateLambda : Lambda<Unit>, Function1<Any?, Unit> {
    /**
     * Each branch casts merged, other and key to its own types, so a mismatch between kind and the
     * stored objects fails with ClassCastException only when invoked.
     */
    val merged: Any?
    val other: Any?
    val key: Any?
    val kind: Int

    /**
     * Fixes kind to 4 and stores view, layout and screen in the slots branch 4 casts them from.
     */
    constructor(view: View, layout: ConstraintLayout, screen: RemotesScreen) : super(1) {
        this.kind = 4
        this.merged = view
        this.other = layout
        this.key = screen
    }

    /**
     * The parameter order differs from the field order: other comes first, then merged.
     */
    constructor(other: Any?, merged: Any?, key: Any?, kind: Int) : super(1) {
        this.kind = kind
        this.other = other
        this.merged = merged
        this.key = key
    }

    @Suppress("UNCHECKED_CAST")
    @OptIn(InternalCoroutinesApi::class)
    override fun invoke(p: Any?) {
        when (kind) {
            0 -> {
                val ctx = (other as ConstraintLayout).getContext()
                if (ContextCompat.checkSelfPermission(ctx, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                    (merged as MultiPurposeWorker).startListening(key as VoiceCommandView)
                } else {
                    // Without the permission nothing here starts listening. The request only goes
                    // out when the holder is a VoiceCommandHost, and a null holder skips it
                    // silently.
                    val mv = (merged as MultiPurposeWorker).holder
                    val rv = mv as VoiceCommandHost?
                    if (rv != null) {
                        val cm = (rv as ContentModel).permissionLauncher
                        cm.launch("android.permission.RECORD_AUDIO")
                    }
                }
                return Unit
            }
            3 -> {
                // The callback always receives an Exception. Failures pass through unchanged, and
                // success builds one whose message is the searched name, a space and a string
                // resource.
                val ex = p as Exception?
                val wrapper = other as (Any?) -> Any?
                if (ex != null) {
                    wrapper.invoke(ex)
                } else {
                    val intent = merged as AppSearchIntent
                    val name = intent.query
                    val context = key as Context
                    val resId = 2131886732
                    val suffix = context.getString(resId)
                    val combined = "$name $suffix"
                    val raised = Exception(combined)
                    wrapper.invoke(raised)
                }
                return Unit
            }
            4 -> {
                val view = merged as View
                val context = view.getContext()!!
                val screen = key as RemotesScreen

                // The screen is passed into an ActionLambda of kind 24, and the remaining
                // arguments are resource ids for the dialog.
                val dialog = DialogFactory.createIconDialog(
                    context, null, null, 2131886159, null, 2131886459, ActionLambda(screen, 24), 2131886789, 2131231497
                )
                val parent = other as ConstraintLayout

                // The dialog is attached to the layout stored in other, with both boolean flags
                // off.
                AppDialog.show(dialog, parent, false, false, null, 14)

                return Unit
            }
        }
    }
}
