/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.manager.validator;

/** An entity, or the entity with a field's value, that was not found. */
public class EntityNotFoundError extends ServiceError {

    private String value;

    public EntityNotFoundError() {
        super("NOT_FOUND");
    }

    public EntityNotFoundError(String fieldName) {
        this();
        setFieldName(fieldName);
    }

    public EntityNotFoundError(String fieldName, String value) {
        this(fieldName);
        this.value = value;
    }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
