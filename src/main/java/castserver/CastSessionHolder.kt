package castserver

/** The media file server as the cast screens hold it. */
interface CastSessionHolder
