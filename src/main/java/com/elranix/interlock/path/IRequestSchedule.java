/*
 * Path constants under "/reqsched"; ALL is the bare slash sub-path.
 */
package com.elranix.interlock.path;

public interface IRequestSchedule {
    String ROOT = "/reqsched";

    String ALL = "/";
}
