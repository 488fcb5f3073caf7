/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.glam.api;

import com.elranix.krest.base.SystemUser;

/** A GLAM system user (operator), with the krest user fields and roles. */
public class SogSystemUser extends SystemUser {
}
