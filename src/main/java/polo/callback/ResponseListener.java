package polo.callback;

import event.Event;

/**
 * Callback interface: implementers receive each Event through onEvent2.
 */
public interface ResponseListener {

    /**
     * Receives an {@link Event}.
     *
     * @param event the event
     */
    void onEvent2(Event event);
}
