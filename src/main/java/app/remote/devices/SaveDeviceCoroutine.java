/*
 * Suspend block that saves one device to SavedDevicesPrefs and, on success, appends it to the
 * store's in-memory list when that list is loaded. It runs to completion without ever suspending
 * and yields a boxed Boolean telling whether the save succeeded.
 */
package app.remote.devices;

import app.storage.SavedDevicesPrefs;

import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;

public final class SaveDeviceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SavedContactableDevice contactableDevice;
    public final SavedDevicesStore store;

    public SaveDeviceCoroutine(SavedDevicesStore savedDevicesStore, SavedContactableDevice savedContactableDevice, Continuation continuation) {
        // Arity 2 matches the scope and continuation that invoke receives.
        super(2, continuation);
        this.contactableDevice = savedContactableDevice;
        this.store = savedDevicesStore;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveDeviceCoroutine(store, contactableDevice, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SaveDeviceCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure result.
        kotlin.ResultKt.throwOnFailure(obj);
        if (SavedDevicesPrefs.saveDevice(contactableDevice)) {
            ArrayList savedDevices = store.savedDevices;
            // An unloaded list is left null so it is later filled from storage, not half-built
            // here.
            if (savedDevices != null) {
                savedDevices.add(contactableDevice);
            }
            return true;
        } else {
            return false;
        }
    }
}
