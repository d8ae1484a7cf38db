package app.util

/** The base of the remote adapters (RemoteViewModel). */
abstract class BaseViewModel
