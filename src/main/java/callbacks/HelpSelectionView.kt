package callbacks

/** The help screen, which the help data is loaded for and stored into. */
interface HelpSelectionView
