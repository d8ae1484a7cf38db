/*
 * One function object handles three kinds of callback on the instructions screen, chosen by mode:
 * item clicks, bottom-button clicks and a sync result. Because it extends Lambda with arity 1 and
 * implements (Any?) -> Unit, it can be passed wherever a one-argument Kotlin function is expected.
 * The argument is cast per mode, so the caller must pass the matching type.
 */
package app.intent

import android.app.TaskStackBuilder
import android.content.Intent
import android.view.View
import app.instructions.PreviousActivity
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforandroidtv.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import kotlin.jvm.internal.Lambda

class ViewActionHandler(
    val activity: InstructionsActivityNew,
    val mode: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(param1: Any?) {
        when (mode) {
            0 -> { // instruction item click
                val view = param1 as View
                // The tag must be a decimal String indexing MiniRemoteEvent.entries: tag "2"
                // selects the third constant. A non-numeric tag throws NumberFormatException, and
                // an out-of-range index throws IndexOutOfBoundsException.
                val itemId = (view.tag as String).toInt()
                val item = MiniRemoteEvent.entries[itemId]
                activity.handleEvent(item)
            }
            1 -> { // referer button click
                handleBottomButton(param1 as View)
            }
            else -> { // referrer sync result
                // A null result sets isActive to true, and any exception sets it to false.
                activity.isActive = (param1 as Exception?) == null
            }
        }
    }

    private fun handleBottomButton(v: View) {
        // branches follow the declaration order of PreviousActivity
        when ((v.tag as PreviousActivity).ordinal) {
            // Adding or reordering PreviousActivity constants changes which branch runs. Ordinals past
            // 7 do nothing.
            0,
            1 -> {
                // CLEAR_TOP removes the screens above an existing search activity in the task
                // instead of stacking a second one.
                val intent = Intent(activity, SearchActivityNew::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
            }
            // Ordinals 2 to 5 and 7 all just finish, returning to whatever lies beneath.
            2 -> {
                activity.finish()
            }
            3 -> {
                activity.finish()
            }
            4 -> {
                activity.finish()
            }
            5 -> {
                activity.finish()
            }
            6 -> {
                val remoteSelectIntent = Intent(activity, RemoteSelectActivity::class.java)
                // Builds a back stack of the declared parents of RemoteSelectActivity, then
                // RemoteSelectActivity, with the search screen on top, so back from search returns
                // to remote select.
                val upIntent = TaskStackBuilder.create(activity)
                val parentIntent = Intent(activity, SearchActivityNew::class.java)
                upIntent.addParentStack(RemoteSelectActivity::class.java)
                upIntent.addNextIntent(remoteSelectIntent)
                upIntent.addNextIntent(parentIntent)
                upIntent.startActivities()
            }
            7 -> {
                activity.finish()
            }
            else -> {
                // None
            }
        }
    }
}
