/*
 * A carousel entry keyed only by name: dirName and id both read name, so renaming changes both.
 */
package app.remote.model

import app.session.SessionStateType

/**
 * One remote of the carousel: its name and the remote type it opens. A remote with a set of its
 * own keeps it in assets remotes/dirs/<name>/.
 */
class RemoteItem {
    var name: String? = null
    var category: SessionStateType? = null
    val dirName: String? get() = name
    val id: String? get() = name
}
