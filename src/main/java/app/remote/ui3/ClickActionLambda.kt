/*
 * Routes a touch on a VoiceCommandView to the view's callback, cast to MultiPurposeWorker, by
 * action code: 0 cancels, 2 goes to the mic handler, and 1 or any other code checks the worker's
 * RecognitionState ordinal. There, 1 calls onStateClicked(null), 2 cancels and other ordinals do
 * nothing. A null callback makes every code a no-op.
 */
package app.remote.ui3

import android.view.View
import app.tasks.MultiPurposeWorker
import app.voicestate.RecognitionState

class ClickActionLambda(private val view: VoiceCommandView, private val actionType: Int) : (View) -> Unit {
  override fun invoke(it: View) {
    when (actionType) {
        0 -> {
            view.callback?.let { cb ->
                (cb as MultiPurposeWorker).onCancelClicked(view)
            }
        }
        1 -> {
            view.callback?.let { cb ->
                val worker = cb as MultiPurposeWorker
                when ((worker.primary as RecognitionState).ordinal) {
                    1 -> worker.onStateClicked(null)
                    2 -> worker.onCancelClicked(view)
                }
            }
        }
        2 -> {
            view.callback?.let { cb ->
                (cb as MultiPurposeWorker).onMicClicked(view)
            }
        }
        else -> {
            view.callback?.let { cb ->
                val worker = cb as MultiPurposeWorker
                when ((worker.primary as RecognitionState).ordinal) {
                    1 -> worker.onStateClicked(null)
                    2 -> worker.onCancelClicked(view)
                }
            }
        }
    }
  }
}
