/*
 * Runnable that looks up a RemoteResponder through holder.store, cast to FileStore, and acts on it
 * according to kind. Kind 0 starts voice input and kind 1 stops the responder's voice input
 * channel. Kind 2 queues a RemoteTask of kind 3 on the device's Handler instead of running it
 * inline, and any other kind only performs the lookup.
 */
package app.remote.tcp;

import app.dialog.presenter.VoiceInputChannel;

import storage.FileStore;

import holders.KotlinClassHolder;

public final class ConfigTask implements Runnable {

    public final int kind;
    public final KotlinClassHolder holder;

    public ConfigTask(KotlinClassHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    public ConfigTask(KotlinClassHolder holder, byte tag, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Both casts throw ClassCastException if the store or its responder has another
                // type, and every branch repeats this same lookup.
                RemoteResponder responder = (RemoteResponder) ((FileStore) holder.store).responder;
                responder.startVoiceInput();
                return;
            case 1:
                RemoteResponder responder1 = (RemoteResponder) ((FileStore) holder.store).responder;
                VoiceInputChannel input = responder1.voiceInput;
                input.stop();
                return;
            case 2:
                RemoteResponder responder2 = (RemoteResponder) ((FileStore) holder.store).responder;
                responder2.getClass();
                // The two-argument RemoteTask constructor takes 3 as its kind, and post hands the
                // task to the device's Handler, so it runs later on that Handler's thread.
                RemoteTask action = new RemoteTask(responder2, 3);
                responder2.device.post(action);
                return;
            case 3:
                RemoteResponder responder3 = (RemoteResponder) ((FileStore) holder.store).responder;
                responder3.getClass();
                return;
            case 4:
                RemoteResponder responder4 = (RemoteResponder) ((FileStore) holder.store).responder;
                responder4.getClass();
                return;
            case 5:
                RemoteResponder responder5 = (RemoteResponder) ((FileStore) holder.store).responder;
                responder5.getClass();
                return;
            default:
                RemoteResponder responder6 = (RemoteResponder) ((FileStore) holder.store).responder;
                responder6.getClass();
        }
    }
}
