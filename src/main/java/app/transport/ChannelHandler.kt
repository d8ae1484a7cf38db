/*
 * Keeps two untyped values whose types depend on which constructor ran, plus a listener, so every
 * reader must cast primary and secondary back to what that constructor stored.
 */
package app.transport

import app.channel.MediaChannel

/**
 * Holds the objects of one role, chosen by the constructor that made it. Built with a cast
 * presenter: primary is the presenter and secondary its transcoder channel.
 */
class ChannelHandler {
    var primary: Any? = null
    var secondary: Any? = null

    constructor(presenter: Any?) {
        primary = presenter
        secondary = MediaChannel()
    }

    /** Built with a [kind] and a flag: a holder for a screen's [listener] (kind 2: orientation). */
    constructor(kind: Int, flag: Boolean) {
        primary = kind
        secondary = flag
    }

    var listener: Any? = null
}
