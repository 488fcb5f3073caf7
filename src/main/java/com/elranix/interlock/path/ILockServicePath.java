package com.elranix.interlock.path;

/**
 * Every path here is relative to ROOT, so "/lock" + "/validate" gives "/lock/validate". Several
 * constants share "/" and differ only by HTTP method.
 */
public interface ILockServicePath {
    /**
     * Constants with the S_ prefix hold a {lockId} or {lockRfId} template. The plain twin stops
     * where that segment would go, so a trailing slash lets an id be appended: "/lock" +
     * "/find/by/id/" + "42" gives "/lock/find/by/id/42". As interface fields, these are implicitly
     * public static final compile-time constants, usable in annotations.
     */
    String ROOT = "/lock";

    //GET  - find all locks
    String FIND_ALL_LOCKS = "/";

    //POST - add Lock
    String ADD_LOCK = "/";

    //PUT  - update Lock
    String UPDATE_LOCK = "/";

    //POST - validate lock
    String VALIDATE_LOCK = "/validate";

    //POST  - replace lock
    String REPLACE_LOCK = "/replace";

    //POST  - replace lock
    String S_REPLACE_LOCK = "/replace/{lockId}";

    //POST - restore lock
    String RESTORE_LOCK = "/restore/{lockId}";

    //GET - get lock description
    String LOCK_AUTO_DESC = "/auto/description/";

    //GET - get lock full description
    String LOCK_AUTO_FULL_DESC = "/auto/full/description/";

    //GET  - find all unsafe locks
    String FIND_ALL_UNSAFE_LOCKS = "/unsafe";

    //PUT  - invalidate unsafe lock
    String INVALIDATE_UNSAFE_LOCKS = "/unsafe/invalid";

    //PUT  - invalidate unsafe lock
    String S_INVALIDATE_UNSAFE_LOCKS = "/unsafe/invalid/{lockId}";

    //GET  - apply lock down
    String LOCK_LOCK_DOWN_APPLY = "/lockdown/apply/";

    //GET  - remove lock down
    String LOCK_LOCK_DOWN_REMOVE = "/lockdown/remove/";

    //GET - flag Lock replacement
    String FLAG_LOCK_REPLACEMENT = "/flag/lock/replacement";

    //GET - flag Lock replacement
    String S_FLAG_LOCK_REPLACEMENT = "/flag/lock/replacement/{lockId}";

    //GET - flag Latch replacement
    String FLAG_LATCH_REPLACEMENT = "/flag/latch/replacement";

    //GET - flag Latch replacement
    String S_FLAG_LATCH_REPLACEMENT = "/flag/latch/replacement/{lockId}";

    //GET - check for lock replacement
    String LOCK_CHECK_REPLACEMENT = "/check/replacement";

    //GET - check for lock replacement
    String S_LOCK_CHECK_REPLACEMENT = "/check/replacement/{lockId}";

    //GET - confirm lock replacement
    String CONFIRM_LOCK_REPLACEMENT = "/confirm/lock/replacement";

    //GET - confirm lock replacement
    String S_CONFIRM_LOCK_REPLACEMENT = "/confirm/lock/replacement/{lockId}";

    //GET - confirm semi automatic lock realloc
    String CONFIRM_SEMI_REALLOC = "/confirm/semi/realloc";

    //GET - confirm semi automatic lock realloc
    String S_CONFIRM_SEMI_REALLOC = "/confirm/semi/realloc/{lockId}";

    //GET - confirm latch replacement
    String CONFIRM_LATCH_REPLACEMENT = "/confirm/latch/replacement";

    //GET - confirm latch replacement
    String S_CONFIRM_LATCH_REPLACEMENT = "/confirm/latch/replacement/{lockId}";

    //GET - update lock location
    String UPDATE_LOCK_LOCATION = "/update/location/";

    //GET - update lock using lid
    String UPDATE_FROM_LID = "/update/from/lid/";

    //GET - update lock using lid
    String S_UPDATE_FROM_LID = "/update/from/lid/{lockId}";

    //GET - update lock last change
    String UPDATE_LAST_CHANGE = "/update/lastchange/";

    //GET - update lock last change / lid id
    String S_UPDATE_LAST_CHANGE = "/update/lastchange/{lockId}";

    //GET - update the state
    String UPDATE_LOCK_STATE = "/update/state/";

    //GET - update the state
    String S_UPDATE_LOCK_STATE = "/update/state/{lockId}";

    //DELETE - delete lock by id
    String DELETE_LOCK_BY_ID = "/";

    //DELETE - delete lock by id
    String S_DELETE_LOCK_BY_ID = "/{lockId}";

    //DELETE - permanently delete lock by id
    String DELETE_PERMANENT_LOCK_BY_ID = "/permanent";

    //DELETE - permanently delete lock by id
    String S_DELETE_PERMANENT_LOCK_BY_ID = "/permanent/{lockId}";

    //GET - find lock by rfid or lock serial number
    String FIND_LOCK_BY_RF_OR_SER = "/find/by/rf/or/serial";

    //GET - find lock by rfid or lock serial number
    String S_FIND_LOCK_BY_RF_OR_SER = "/find/by/rf/or/serial";

    //GET - find lock by rfid
    String FIND_LOCK_BY_RF = "/find/by/rf/";

    //GET - find lock by rfid
    String S_FIND_LOCK_BY_RF = "/find/by/rf/{lockRfId}";

    //GET - find lock by id
    String FIND_LOCK_BY_ID = "/find/by/id/";

    //GET - find lock by id
    String S_FIND_LOCK_BY_ID = "/find/by/id/{lockId}";
}
