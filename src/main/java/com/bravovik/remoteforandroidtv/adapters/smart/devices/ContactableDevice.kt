/*
 * Keeps a TV's address, name and MAC list in a Serializable record, while the services found on it
 * exist only in memory. addService sets the name from the first service when none is set yet, and
 * addMacs merges MACs without duplicates.
 */
package com.bravovik.remoteforandroidtv.adapters.smart.devices

import app.discovery.DiscoveredService
import java.io.Serializable

/**
 * A TV that the phone can contact at [ip]. Its name is taken from the first service found on it;
 * the services themselves are not kept when the device is stored.
 */
open class ContactableDevice(var ip: String = "", var name: String? = null) : Serializable {

    /** The MAC addresses that the TV's services announce. */
    var macs: ArrayList<String> = ArrayList()

    /**
     * Being transient, a deserialized device starts with null services, so isDiscovered stays
     * false until addService runs.
     */
    @Transient
    private var services: ArrayList<DiscoveredService>? = null

    /** Whether a service of this device was found since it was loaded. */
    val isDiscovered: Boolean get() = !services.isNullOrEmpty()

    /** Adds [info] unless a service with its id is already known; returns whether it was added. */
    fun addService(info: DiscoveredService?): Boolean {
        if (info == null) return false
        // The list is created on the first add.
        val known = services ?: ArrayList<DiscoveredService>().also { services = it }
        // A duplicate must match both id and type, so the same id under another type is still
        // added.
        if (known.any { it.id == info.id && it.type == info.type }) return false
        known.add(info)
        if (name == null) name = info.name
        return true
    }

    /** Adds the MAC addresses not yet known; with [replace] the known ones are dropped first. */
    fun addMacs(addresses: List<String>, replace: Boolean) {
        if (replace) macs.clear()
        // Example: known [a] and input [a, b, b] give [a, b]; with replace, input [c] leaves [c].
        for (mac in addresses) if (mac !in macs) macs.add(mac)
    }
}
