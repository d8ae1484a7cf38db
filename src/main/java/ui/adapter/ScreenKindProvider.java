/*
 * Lets a screen report its ScreenKind through a single method.
 */
package ui.adapter;

public interface ScreenKindProvider {
    /**
     * Returns a ScreenKind; the contract does not say whether it is fresh.
     */
    ScreenKind provideScreenKind();
}
