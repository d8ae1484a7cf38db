/*
 * instance stays null until some caller assigns a loader to it.
 */
package config

import configloader.ConfigLoader

/** Keeps the one Remote Config loader of the app. */
object ConfigHolder {
    @JvmField
    var instance: ConfigLoader? = null
}
