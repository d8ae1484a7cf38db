/*
 * Keeps a process-wide, lazily loaded list of saved devices mirrored from SavedDevicesPrefs. Each
 * mutating method writes to storage first and then replaces the list with a fresh read, so the
 * list follows storage rather than the caller's objects; every method locks on the instance.
 */
package app.remote.devices;

import app.storage.SavedDevicesPrefs;

import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice;

import java.util.ArrayList;

public final class SavedDevicesStore {
   public static final SavedDevicesStore instance = new SavedDevicesStore();
   public ArrayList savedDevices;

   public SavedDevicesStore() {
   }

   /**
    * Loads only on the first call; later calls keep the current list, and reload() is the way to
    * force a fresh read.
    */
   public final void loadSavedDevices() {
      synchronized (this) {
         if (this.savedDevices == null) {
            this.savedDevices = new ArrayList(SavedDevicesPrefs.loadDevices());
         }
      }
   }

   /** Reads the saved devices again from storage. */
   public final synchronized void reload() {
      this.savedDevices = new ArrayList(SavedDevicesPrefs.loadDevices());
   }

   /** Stores [device] under its new nickname; the device itself keeps its old one. */
   public final synchronized boolean renameDevice(String nickname, SavedContactableDevice device) {
      String old = device.getNickname();
      device.setNickname(nickname);
      boolean saved = SavedDevicesPrefs.saveDevice(device);
      device.setNickname(old);
      // Reloads whether or not the save succeeded, and the result of the save is what is returned.
      reload();
      return saved;
   }

   public final synchronized boolean updateDevice(SavedContactableDevice device) {
      boolean saved = SavedDevicesPrefs.saveDevice(device);
      reload();
      return saved;
   }

   public final synchronized boolean forgetDevice(SavedContactableDevice device) {
      // The list is reread even when nothing was removed.
      boolean removed = SavedDevicesPrefs.removeDevice(device);
      reload();
      return removed;
   }
}
