/*
 * Implemented by feature tabs; the single callback refreshes their strip.
 */
package app.topbar

/** A feature tab whose quick-action strip the top bar's done button closes. */
interface TopBarListener {
    fun refreshTopStrip()
}
