/*
 * Voice command wrapping an AppProps value; equality compares that value.
 */
package app.remote.command

import apps.AppProps

data class AppFromAppFragment(val appProps: AppProps) : VoiceCommand()
