package com.bravovik.remoteforandroidtv.adapters.smart.devices

import java.io.Serializable

/** A TV that the phone can contact. */
open class ContactableDevice : Serializable
