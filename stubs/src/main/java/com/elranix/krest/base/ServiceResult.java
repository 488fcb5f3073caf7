/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.base;

/** A Result that also carries the errors (or other outcome) of the service call. */
public class ServiceResult<T, E> extends Result<T> {

    private E serviceResult;

    public ServiceResult() {
    }

    public ServiceResult(int resultCode, T result, E serviceResult) {
        super(resultCode, result);
        this.serviceResult = serviceResult;
    }

    public E getServiceResult() { return serviceResult; }
    public void setServiceResult(E serviceResult) { this.serviceResult = serviceResult; }
}
