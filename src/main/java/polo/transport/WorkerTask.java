/*
 * Runs one job on a shared Connection, chosen by a mode fixed at construction. Results reach the
 * connection's outcome queue as Outcome objects, with a message in the first slot or an exception
 * in the third.
 */
package polo.transport;

import message.InboundMessage;

import com.google.polo.exception.PoloException;

import java.io.IOException;

/**
 * Runs one job on a connection, chosen by the mode: 0 marks the connection as cancelled,
 * 1 reads its messages into the outcome queue until it finishes or fails, and any other
 * value runs its handler.
 */
public final class WorkerTask implements Runnable {
    /**
     * Only 0 and 1 have their own jobs; every other value runs the handler.
     */
    public final int mode;
    public final Connection connection;

    public WorkerTask(Connection connection, int mode) {
        this.mode = mode;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                System.out.println("second has passed. Cancelling!");
                this.connection.cancelled = true;
                break;
            case 1:
                Connection connection = this.connection;
                try {
                    // Set once a read error has been queued; reading stops then.
                    boolean failed = false;
                    // finished is checked only between reads, so it ends the loop after the
                    // current readMessage returns.
                    while (!connection.finished) {
                        try {
                            InboundMessage message =
                                    connection.stream.readMessage();
                                    message.getClass().toString();
                            // put can throw InterruptedException, which ends reading with nothing
                            // more queued.
                            connection.outcomes.put(new Outcome(message, null, null));
                        }

                        catch (PoloException e) {
                            e.toString();
                            connection.outcomes.put(new Outcome(null, null, e));
                            failed = true;
                        }
                        catch (IOException e) {
                            e.toString();
                            // The IOException is wrapped so the third slot holds only
                            // PoloException.
                            connection.outcomes.put(new Outcome(null, null, new PoloException(e)));
                            failed = true;
                        }
                        if (failed) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.toString();
                }
                break;
            default:
                Connection connection1 = this.connection;
                try {
                    connection1.handler.handle(connection1);
                } catch (PoloException e) {
                    e.toString();
                    // offer, unlike put, throws no InterruptedException, so no catch is needed
                    // here; its result is not checked.
                    connection1.outcomes.offer(new Outcome(null,null, e));
                }
        }
    }
}
