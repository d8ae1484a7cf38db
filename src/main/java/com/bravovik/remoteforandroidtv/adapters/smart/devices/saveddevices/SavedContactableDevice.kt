/*
 * Extends a contactable device with a fixed id and a user-chosen nickname and avatar name, held in
 * private fields that are read through properties and changed only through the setters.
 */
package com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices

import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice

/**
 * A device the user connected to and kept: [id] is the id its service announces, so the device is
 * recognised again when its address changes. The user may give it a nickname and an avatar.
 */
class SavedContactableDevice(val id: String = "", ip: String = "", name: String? = null) : ContactableDevice(ip, name) {

    /**
     * Both start null, and passing null to a setter clears the value.
     */
    private var nick: String? = null
    private var avatar: String? = null

    val nickname: String? get() = nick
    val avatarName: String? get() = avatar

    fun setNickname(nickname: String?) {
        nick = nickname
    }

    fun setAvatarName(name: String?) {
        avatar = name
    }
}
