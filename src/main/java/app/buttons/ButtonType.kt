/*
 * Lists the button kinds an adapter can name; POWER is the only one.
 */
package app.buttons

/** The kinds of remote button an adapter names. */
enum class ButtonType {
    POWER,
}
