/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.glam.api;

/** Enums shared by the GLAM lock types. */
public interface IShareLockEnums {

    /** What a schedule lets its object holder do at the lock. */
    enum eScheduleOperation {
        ACCESS
    }
}
