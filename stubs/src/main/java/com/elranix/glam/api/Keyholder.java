/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.glam.api;

import java.util.ArrayList;
import java.util.List;

/** A keyholder (object holder): contact details and the keys assigned to him or her. */
public class Keyholder {

    private String keyholderId;
    private String firstName;
    private String lastName;
    private String email;
    private String cellNo;
    private List<Key> accessObjects = new ArrayList<Key>();

    public String getKeyholderId() { return keyholderId; }
    public void setKeyholderId(String keyholderId) { this.keyholderId = keyholderId; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getCellNo() { return cellNo; }
    public void setCellNo(String cellNo) { this.cellNo = cellNo; }
    public List<Key> getAccessObjects() { return accessObjects; }
    public void setAccessObjects(List<Key> accessObjects) { this.accessObjects = accessObjects; }
}
