/*
 * User path constants; SINGLE adds a braced {userId} segment to ROOT.
 */
package com.elranix.interlock.path;

public interface IUserServicePath {
    String ROOT = "/user";

    String ALL = "/";

    String SINGLE = "/{userId}";
}
