package ui.adapter;

public interface HolderProvider {
    /**
     * Returns an ScreenKind; the contract does not say whether it is fresh.
     */
    ScreenKind provideHolder();
}
