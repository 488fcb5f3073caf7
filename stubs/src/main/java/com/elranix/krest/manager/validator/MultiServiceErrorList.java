/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.manager.validator;

import java.util.ArrayList;
import java.util.List;

/** The per-item errors of a call on many items. */
public class MultiServiceErrorList<T> {

    private List<MultiServiceError<T>> multiErrors = new ArrayList<MultiServiceError<T>>();

    public List<MultiServiceError<T>> getMultiErrors() { return multiErrors; }
    public void setMultiErrors(List<MultiServiceError<T>> multiErrors) { this.multiErrors = multiErrors; }
}
