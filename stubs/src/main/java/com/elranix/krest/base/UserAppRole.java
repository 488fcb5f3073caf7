/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.base;

/** A role a system user holds in an application. */
public class UserAppRole {

    private String role;

    public UserAppRole() {
    }

    public UserAppRole(String role) {
        this.role = role;
    }

    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
}
