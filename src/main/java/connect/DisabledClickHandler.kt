/*
 * Click handler that only prints a message and ignores the click.
 */
package connect

import android.view.View

object DisabledClickHandler : Function1<View, Unit> {
    override fun invoke(v: View) {
        println("Currently disabled!")
    }
}
