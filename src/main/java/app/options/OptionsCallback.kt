package app.options

/** The owner of an options list, which the chosen option goes to. */
interface OptionsCallback
