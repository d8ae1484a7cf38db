/*
 * Empty holder type with no fields or methods of its own.
 */
package app.remote.devices;

public final class DeviceCacheHolder {
}
