/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.manager.validator;

import java.util.ArrayList;
import java.util.List;

/** The errors one service call collected. */
public class ServiceErrorList {

    private List<ServiceError> serviceErrorList = new ArrayList<ServiceError>();

    public void add(ServiceError error) {
        serviceErrorList.add(error);
    }

    public List<ServiceError> getServiceErrorList() { return serviceErrorList; }
    public void setServiceErrorList(List<ServiceError> serviceErrorList) { this.serviceErrorList = serviceErrorList; }
}
