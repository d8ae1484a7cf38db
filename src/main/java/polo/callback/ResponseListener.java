package polo.callback;

import event.Event;

/**
 * Callback interface: implementers receive each Event through onEvent.
 */
public interface ResponseListener {

    /**
     * Receives an {@link Event}.
     *
     * @param event the event
     */
    void onEvent(Event event);
}
