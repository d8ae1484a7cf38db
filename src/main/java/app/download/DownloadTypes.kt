package app.download

import android.content.Context
import app.remote.command.ClickCallback

/** Fetches the TV's apps and hands them (or the failure) to the callback (RemoteController.fetchAppListOrOpenApps). */
typealias DownloadAction = suspend (Context, (Any?) -> Unit) -> Unit

/** Opens on the TV the app whose link or package is given (SendAppFunction). */
typealias UrlLoader = suspend (Context, String, ClickCallback) -> Any?
