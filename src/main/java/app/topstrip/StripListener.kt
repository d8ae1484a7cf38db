package app.topstrip

/** The controller of the top strip (the strip's callback and its editor's). */
interface StripListener

/** The controller that the top strip's editor adds the chosen buttons through. */
interface StripActionListener
