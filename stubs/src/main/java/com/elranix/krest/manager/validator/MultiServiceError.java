/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.manager.validator;

/** The errors reported for one item of a call on many items. */
public class MultiServiceError<T> {

    private T item;
    private ServiceErrorList errors = new ServiceErrorList();

    public MultiServiceError() {
    }

    public MultiServiceError(T item, ServiceErrorList errors) {
        this.item = item;
        this.errors = errors;
    }

    public T getItem() { return item; }
    public void setItem(T item) { this.item = item; }
    public ServiceErrorList getErrors() { return errors; }
    public void setErrors(ServiceErrorList errors) { this.errors = errors; }
}
