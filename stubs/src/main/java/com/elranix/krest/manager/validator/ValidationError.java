/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.manager.validator;

/** A field that failed validation, for example a required value that was missing. */
public class ValidationError extends ServiceError {

    private boolean isRequired;

    public ValidationError() {
        super("VALIDATION");
    }

    public boolean getIsRequired() { return isRequired; }
    public void setIsRequired(boolean isRequired) { this.isRequired = isRequired; }
}
