package app.remote.command

import media.picker.PhotoAsset

/** Casts a photo: the asset and the URL the phone serves it at. */
data class VoiceCommandSendAsset(val asset: PhotoAsset, val name: String) : VoiceCommand()
