/*
 * Immutable bundle of the executor, backend client, job scheduler, event store and clock that a
 * transport runtime component works with; each field is set once in the constructor and exposed
 * directly.
 */
package pipeline.runtime;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import transport.TransportRuntimeTag;

import backends.Backend;

import scheduling.JobScheduler;

import persistence.EventStore;

import timing.Clock;

public final class TransportRuntime implements Component {
    /**
     * One Logger shared by all instances, named after the TransportRuntimeTag class rather than
     * this one.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntimeTag.class.getName());
    public final Executor executor;
    public final Backend client;
    public final JobScheduler scheduler;
    public final EventStore eventStore;
    public final Clock clock;

    public TransportRuntime(
            Executor executor,
            Backend client,
            JobScheduler scheduler,
            EventStore eventStore,
            Clock clock) {
        this.executor = executor;
        this.client = client;
        this.scheduler = scheduler;
        this.eventStore = eventStore;
        this.clock = clock;
    }

}
