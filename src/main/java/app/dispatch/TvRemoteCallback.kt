/*
 * Serves two roles picked by method. As a Cast SessionManagerListener, it maps session start and
 * resume outcomes to a ConnectionStatus posted through the owning CastSessionHelper. As the
 * External TV tab's state, it holds a delegate and an enabled flag and can hide the TV list. Only
 * starts, resumes and their failures are handled; the other session events do nothing.
 */
package app.dispatch

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.cast3.CastSessionHelper
import app.cast3.ConnectionState
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import app.dialogs.ConnectionStatus
import databinding.ExternalTvBinding

/**
 * A callback whose role is chosen by [method]; [owner] is the object it reports to.
 * Method 7: the cast session listener of a [CastSessionHelper]. A started or resumed session
 * ends the connecting state and posts CONNECTED to the helper's status; a failed start posts
 * NOT_CONNECTED.
 */
class TvRemoteCallback(val owner: Any?, val method: Int) : SessionManagerListener<CastSession> {

    // Set once the listener is added to the session manager, so it is added only once.
    var isRegistered = false

    /** Method 5: the External TV tab's list of TVs; [delegate] is the tab, [enabled] whether it opens. */
    constructor(method: Int) : this(null, method)

    var delegate: Any? = null
    var enabled = false

    /** Hides the tab's list of TVs; true when it was shown. */
    fun hideExpandedList(binding: ExternalTvBinding): Boolean {
        // The list is set to GONE even when already hidden; only the return value differs.
        val shown = binding.tvListView.visibility == View.VISIBLE
        binding.tvListView.visibility = View.GONE
        return shown
    }

    private fun postStatus(status: ConnectionStatus) {
        // Listener callbacks need the two-argument constructor with a CastSessionHelper owner;
        // otherwise this cast throws.
        val helper = owner as CastSessionHelper
        // Success and failure both leave the connecting state, so the helper is idle either way.
        helper.connectionState = ConnectionState.IDLE_OR_CONNECTED
        (helper.listHolder?.primary as MutableLiveData<Any?>?)?.postValue(status)
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) = postStatus(ConnectionStatus.CONNECTED)

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = postStatus(ConnectionStatus.CONNECTED)

    override fun onSessionStartFailed(session: CastSession, error: Int) = postStatus(ConnectionStatus.NOT_CONNECTED)

    override fun onSessionResumeFailed(session: CastSession, error: Int) = postStatus(ConnectionStatus.NOT_CONNECTED)

    override fun onSessionStarting(session: CastSession) {}

    override fun onSessionEnding(session: CastSession) {}

    override fun onSessionEnded(session: CastSession, error: Int) {}

    override fun onSessionResuming(session: CastSession, sessionId: String) {}

    override fun onSessionSuspended(session: CastSession, reason: Int) {}
}
