/*
 * One click handler whose type picks the action: 0 refreshes the top strip through listener, 1 and
 * 2 forward to callback, and any other type opens SettingsActivity with sender_tag 2.
 */
package app.topbar

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bravovik.remoteforandroidtv.settings.SettingsActivity
import com.bravovik.remoteforandroidtv.topbar.TopBarView

class TopBarClickHandler(
    private val topBar: TopBarView,
    private val type: Int
) : (View) -> Unit {
    override fun invoke(p1: View) {

        when(type){
            0 -> topBar.listener?.refreshTopStrip()
            1 -> topBar.callback?.onActionClicked()
            2 -> topBar.callback?.openScreen(null)
            else -> topBar.callback?.let { callback ->
                val activity = callback as Activity
                val intent = Intent(activity, SettingsActivity::class.java)
                intent.putExtra("sender_tag", 2)
                activity.startActivity(intent)
            }
        }

    }
}
