/*
 * Single-method source of an untyped Object result, handed to ResultConsumer.accept.
 */
package callback;

public interface ResultSupplier {

    Object get();

}
