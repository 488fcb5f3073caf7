/*
 * Path constants under the "/request" prefix, with ALL as the bare slash.
 */
package com.elranix.interlock.path;

public interface IAccessRequestPath {
    String ROOT = "/request";

    String ALL = "/";

    String REQUEST_STATE_PROCESSED = "/state/processed";
}
