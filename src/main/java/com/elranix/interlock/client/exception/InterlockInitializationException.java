/*
 * Unchecked exception whose four constructors pass message and cause straight to RuntimeException,
 * so code that throws it need not declare it in throws clauses.
 */
package com.elranix.interlock.client.exception;

public class InterlockInitializationException extends RuntimeException {
    
    public InterlockInitializationException() {
        super();
    }

    public InterlockInitializationException(String message) {
        super(message);
    }

    public InterlockInitializationException(Throwable cause) {
        super(cause);
    }

    public InterlockInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
