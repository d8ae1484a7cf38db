/*
 * Lets code reach a strip view's slot adapter without knowing its concrete class.
 */
package strip

/** A view that shows the top strip's slots through [adapter]. */
interface StripViewContract {
    val adapter: StripAdapter
}
