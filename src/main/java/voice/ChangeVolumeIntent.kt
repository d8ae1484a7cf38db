package voice

/** A volume key by the last part of its key name ("vol_up", "vol_down", "mute"), [count] times. */
data class ChangeVolumeIntent(val name: String, val count: Int)
