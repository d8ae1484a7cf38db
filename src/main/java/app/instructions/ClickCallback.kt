/*
 * Builds a YouTube watch link from the tapped view's String tag and starts a view intent for it; a
 * view without a String tag is ignored, and so is a missing app.
 */
package app.instructions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

/** Opens the video whose id is the tapped view's tag in the app that plays YouTube links. */
class ClickCallback : View.OnClickListener {
    override fun onClick(v: View) {
        val videoId = v.tag as? String ?: return
        try {
            v.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoId")))
        } catch (e: ActivityNotFoundException) {
            // no app can open the link
        }
    }
}
