/*
 * Holds one shared TalvoLin in a static field, null until assigned.
 */
package app.holder

import app.ir.TalvoLin

/** The one IR blaster, made on the first IR key. */
object TalvoLinHolder {
    @JvmField
    var instance: TalvoLin? = null
}
