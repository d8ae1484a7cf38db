/*
 * Voice command pairing a DocumentAsset with a link string; equality compares both.
 */
package app.remote.command

import media.picker.DocumentAsset

data class CastFileLink(val asset: DocumentAsset, val link: String) : VoiceCommand()
