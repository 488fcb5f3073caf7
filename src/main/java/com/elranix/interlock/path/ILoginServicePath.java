package com.elranix.interlock.path;

/**
 * Paths are relative to ROOT. LOGIN and LOGOUT are the same string, "/login/".
 */
public interface ILoginServicePath {
    String ROOT = "/login";

    //POST - login
    String LOGIN = "/";

    //POST - logout
    String LOGOUT = "/";

    //GET - test the service
    String PING = "/ping";

    //GET - automatically store a stakeholder
    String AUTO_SRM = "/stakeholder/auto";
}
