@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch2

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.remote.select.RemotesScreen
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.InternalCoroutinesApi

/** One-argument lambda whose body is chosen by [kind]. */
class StateLambda : Lambda<Unit>, Function1<Any?, Unit> {
    /**
     * Each kind casts these untyped fields to different types, so the constructor arguments must
     * match what the chosen branch expects, or invoke throws ClassCastException.
     */
    val merged: Any?
    val other: Any?
    val key: Any?
    val kind: Int

    /**
     * Fixed to kind 4: the view becomes merged, the layout becomes other and the screen becomes
     * key.
     */
    constructor(view: View, layout: ConstraintLayout, screen: RemotesScreen) : super(1) {
        this.kind = 4
        this.merged = view
        this.other = layout
        this.key = screen
    }

    /**
     * The parameter order is other, merged, key, which differs from the field order above.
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
        // Kinds 0 to 7 have their own branches. Any other value goes to the last branch, which
        // expects other to be a String, key a File and merged a function.
        when (kind) {
        }
    }
}
