package app.remote.devices;

import app.locks.SyncLock;

import app.locks.SyncLocks;

import app.storage.AppContainer;

import java.util.ArrayList;

import app.collections.ByteListUtils;

/**
 * Process-wide store of saved devices; savedDevices stays null until loadSavedDevices runs.
 */
public final class SavedDevicesStore {
   public static final SavedDevicesStore instance = new SavedDevicesStore();
   public ArrayList savedDevices;
   public final SyncLock logger;

   public SavedDevicesStore() {
      logger = SyncLocks.create();
   }

   public final void loadSavedDevices() {
      synchronized (this) {
         // Loads only once; later calls keep the existing list, and the lock stops concurrent
         // callers from loading twice.
         if (this.savedDevices == null) {
            this.savedDevices = ByteListUtils.toArrayList(AppContainer.loadDevices());
         }
      }
   }
}
