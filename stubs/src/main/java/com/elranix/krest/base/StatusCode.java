/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.base;

/** HTTP-like status codes carried in a Result. */
public enum StatusCode {
    OK(200), CREATED(201), ACCEPTED(202), BAD_REQUEST(400), NOT_FOUND(404), ERROR(500);

    private final int statusCode;

    StatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
}
