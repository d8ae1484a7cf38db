/*
 * Exception type carrying only a message, visible inside this module.
 */
package com.bravovik.remoteforandroidtv.connect

internal class MissingResourcesException(message: String) : Exception(message)
