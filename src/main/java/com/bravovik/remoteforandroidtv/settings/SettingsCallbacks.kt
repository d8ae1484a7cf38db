package com.bravovik.remoteforandroidtv.settings

/** The screen that shows a settings list and opens the screens its rows lead to. */
interface SettingsCallbacks
