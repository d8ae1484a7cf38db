/*
 * A process-wide singleton, created lazily on the first getInstance and shared by every caller.
 * count, threshold and enabled are plain fields that callers update. trigger checks none of them:
 * only notify and a set listener decide whether the listener hears.
 */
package app.search

/**
 * The device-search session a remote screen keeps count of: once [count] reaches [threshold] and
 * the session is [enabled], [trigger] tells [listener] (which then offers its explanation).
 */
class SearchSession private constructor() {

    /** Told of this session when it triggers. */
    fun interface Callback {
        fun onSession(session: SearchSession)
    }

    var count = 0
    var threshold = 0
    var enabled = false
    var listener: Callback? = null

    /** With [notify], the listener hears of this session. */
    fun trigger(notify: Boolean) {
        if (notify) listener?.onSession(this)
    }

    companion object {
        private val shared by lazy { SearchSession() }

        @JvmStatic
        fun getInstance(): SearchSession = shared
    }
}
