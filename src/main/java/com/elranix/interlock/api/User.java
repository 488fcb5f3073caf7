/*
 * Carries one user's id, name and contact details between server and clients. With field access,
 * JAXB names each element after its field, so renaming a field changes the wire format.
 */
package com.elranix.interlock.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An Interlock user as the REST layer sends it: the GLAM keyholder id and the contact details.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "User")
public class User {

    /**
     * Held as a String, like InterlockUser.userId, so it can carry a 36-character GUID.
     */
    protected String userId;
    protected String firstName;
    protected String lastName;
    protected String contactEmail;
    /**
     * No length is checked here, whereas InterlockUser limits cell numbers to 16 characters and
     * emails to 64.
     */
    protected String contactCell;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactCell() {
        return contactCell;
    }

    public void setContactCell(String contactCell) {
        this.contactCell = contactCell;
    }

}
