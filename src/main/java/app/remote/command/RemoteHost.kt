package app.remote.command

/** A screen that remote commands are sent from. */
interface RemoteHost
