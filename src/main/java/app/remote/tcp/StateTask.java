package app.remote.tcp;

import config.ConfigHolder;

/**
 * Both fields are only stored, and run does nothing for any state.
 */
public final class StateTask implements Runnable
{
    public final ConfigHolder runnable;
    public final byte state;

    public StateTask(final ConfigHolder runnable, final byte state) {
        this.runnable = runnable;
        this.state = state;
    }

    @Override
    public void run() {
        // Neither state needs any work from the responder.
    }
}
