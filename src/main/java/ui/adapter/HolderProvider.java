package ui.adapter;

public interface HolderProvider {
    /**
     * Returns an ItemHolder; the contract does not say whether it is fresh.
     */
    ItemHolder provideHolder();
}
