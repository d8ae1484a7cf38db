package app.remote.command

import media.picker.VideoAsset

/** Casts a video: the asset and the URL the phone serves it at. */
data class VoiceCommandVideo(val asset: VideoAsset, val link: String) : VoiceCommand()
