package app.remote.model

import app.session.SessionStateType

/** One remote of the carousel: its name and the remote type it opens. */
class RemoteItem {
    var name: String? = null
    var category: SessionStateType? = null
}
