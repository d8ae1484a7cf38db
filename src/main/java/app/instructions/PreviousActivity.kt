/*
 * Three origins for an instructions screen: search, manual connection and help selection.
 */
package app.instructions

/**
 * The screen an instructions screen was opened from; its bottom button goes on from there. The
 * order of the constants picks the button's branch (ViewActionHandler).
 */
enum class PreviousActivity {
    FROM_SEARCH,
    FROM_MANUAL_CONNECTION,
    FROM_HELP_SELECTION,
}
