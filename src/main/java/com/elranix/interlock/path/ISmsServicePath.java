/*
 * SMS path constants; the braced {id} segment marks a per-user value.
 */
package com.elranix.interlock.path;

public interface ISmsServicePath {
    String ROOT = "/sms";

    String SYNC = "/replies";

    String SMS_USER = "/send/to/user";

    String S_SMS_USER = "/send/to/user/{id}";
}
