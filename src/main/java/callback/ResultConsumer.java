/*
 * Callback type whose single method receives a ResultSupplier instead of a plain value.
 */
package callback;

public interface ResultConsumer {

    void accept(ResultSupplier supplier);

}
