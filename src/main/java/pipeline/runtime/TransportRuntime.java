package pipeline.runtime;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import transport.TransportRuntimeTag;

import backends.Backend;

import scheduling.JobScheduler;

import persistence.EventStore;

import timing.Clock;

/**
 * Fields are filled by position: the EventStore argument goes to eventStore and the Clock argument
 * to eventListener, whatever the parameter names say.
 */
public final class TransportRuntime implements Component {
    public static final Logger LOGGER = Logger.getLogger(TransportRuntimeTag.class.getName());
    public final Executor executor;
    public final Backend client;
    public final JobScheduler clock;
    public final EventStore eventStore;
    public final Clock eventListener;

    public TransportRuntime(
            Executor executor,
            Backend client,
            JobScheduler clock,
            EventStore scheduler,
            Clock eventStore) {
        this.executor = executor;
        this.client = client;
        this.clock = clock;
        this.eventStore = scheduler;
        this.eventListener = eventStore;
    }

}
