/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.base;

import java.util.ArrayList;
import java.util.List;

/** A user of a krest system, with its contact details and roles. */
public class SystemUser {

    private String userId;
    private String userName;
    private String password;
    private String firstName;
    private String lastName;
    private String workNo;
    private String cellNo;
    private String email;
    private List<UserAppRole> userAppRole = new ArrayList<UserAppRole>();

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getWorkNo() { return workNo; }
    public void setWorkNo(String workNo) { this.workNo = workNo; }
    public String getCellNo() { return cellNo; }
    public void setCellNo(String cellNo) { this.cellNo = cellNo; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public List<UserAppRole> getUserAppRole() { return userAppRole; }
    public void setUserAppRole(List<UserAppRole> userAppRole) { this.userAppRole = userAppRole; }
}
