/*
 * Exposes the adapter as a plain Object, so every caller must cast it.
 */
package app.ui;

/** What holds the connected adapter (the TV's view model): handlers reach the adapter through it. */
public interface RecyclerAdapterView {
    Object getAdapter();
}
