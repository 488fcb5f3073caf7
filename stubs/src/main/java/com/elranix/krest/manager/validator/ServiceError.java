/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.manager.validator;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** One error a service reports, named by its type and the field it concerns. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceError {

    private String errorType;
    private String fieldName;

    public ServiceError() {
    }

    public ServiceError(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorType() { return errorType; }
    public void setErrorType(String errorType) { this.errorType = errorType; }
    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }

    @Override
    public String toString() {
        return errorType + (fieldName != null ? ":" + fieldName : "");
    }
}
