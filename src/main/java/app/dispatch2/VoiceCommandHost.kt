/*
 * Combines lifecycle ownership with access to the screen's view binding in a single contract that
 * the voice controller can rely on.
 */
package app.dispatch2

import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * The screen that the voice controller (MultiPurposeWorker) works for: its lifecycle runs the
 * voice coroutines and its layout holds the voice dialog.
 */
interface VoiceCommandHost : LifecycleOwner {
    fun getScreenBinding(): ViewBinding
}
