/*
 * Provider that builds one of two scheduling objects, depending on which constructor created it.
 * Mode 0 pulls a Context, EventStore, SchedulerConfig and Producer from its providers and returns
 * a new JobScheduler built from the first three. Mode 1 pulls an Executor, EventStore,
 * JobScheduler and Clock and returns a new Dispatcher, so a mode-0 factory can serve as its
 * scheduler source. Each get call creates a new object.
 */
package pipeline.runtime;

import android.content.Context;

import com.google.android.gms.common.internal.B_2;

import config.ConfigHolder;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import scheduling.Dispatcher;
import scheduling.JobScheduler;
import scheduling.SchedulerConfig;

import persistence.EventStore;

import timing.Clock;

import producers.Components;
import producers.Producer;

public final class ComponentFactory implements Provider {

    public final int kind;
    /**
     * Field names match mode 0; in mode 1 the four fields hold the executor, store, scheduler and
     * clock providers, in that order.
     */
    public final Provider contextProvider;
    public final Provider eventStoreProvider;
    public final Provider configProvider;
    public final Provider producerProvider;

    public ComponentFactory(ConfigHolder contextProvider, Provider eventStoreProvider, SchedulerConfigProvider configProvider) {
        this.kind = 0;
        // The producer provider is always the shared Components.producer rather than a constructor
        // argument.
        B_2 producer = Components.producer;
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.producerProvider = producer;
    }

    public ComponentFactory(Provider executor, Provider store, ComponentFactory config, Provider listener) {
        this.kind = 1;
        this.contextProvider = executor;
        this.eventStoreProvider = store;
        this.configProvider = config;
        this.producerProvider = listener;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                Context context = (Context) contextProvider.get();
                EventStore eventStore = (EventStore) eventStoreProvider.get();
                SchedulerConfig config = (SchedulerConfig) configProvider.get();
                Producer producer = (Producer) producerProvider.get();

                return new JobScheduler(context, eventStore, config);
            default:
                Executor executor = (Executor) contextProvider.get();
                EventStore store = (EventStore) eventStoreProvider.get();
                JobScheduler scheduler = (JobScheduler) configProvider.get();
                Clock clock = (Clock) producerProvider.get();
                return new Dispatcher(executor, store, scheduler, clock);
        }
    }
}
