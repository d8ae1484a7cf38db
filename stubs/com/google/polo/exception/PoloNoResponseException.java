// Stand-in for the exception of the same name in Google's Polo pairing library (not served by the
// registries here): the app's POLO pairing throws and catches it.
package com.google.polo.exception;

public class PoloNoResponseException extends PoloException {
    public PoloNoResponseException(String message) {
        super(message);
    }

    public PoloNoResponseException(Throwable cause) {
        super(cause);
    }
}
