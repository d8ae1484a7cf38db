package app.util

import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import ads.AdsManager
import android.app.AlertDialog
import android.content.Context
import app.search.SearchSession
import com.bravovik.remoteforandroidtv.R

abstract class Helpers {
    abstract fun describe(): String
    companion object {
        /** Shared [ContactableDevice] reference. */
        @JvmField
        var contactableDevice: ContactableDevice? = null

        /** The ads gate: whether the screens show ads. */
        @JvmStatic
        fun adsManager(): AdsManager = AdsManager.instance()

        /** Tells the user how many device searches [session] has made. */
        @JvmStatic
        fun showSearchTaskSessionExplanation(session: SearchSession, context: Context) {
            AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.search_session_explanation, session.count))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}
