/*
 * Names the screen that supplies an adapter's items; a ScreenKindProvider returns one.
 */
package ui.adapter;

/** Which screen holds the items: each screen provides its own. */
public enum ScreenKind {
    REMOTE_SELECT,
    SEARCH,
    ONLINE_CONTAINER_SMART,
    ONLINE_CONTAINER_IR,
    ONLINE_CONTAINER_INPUT
}
