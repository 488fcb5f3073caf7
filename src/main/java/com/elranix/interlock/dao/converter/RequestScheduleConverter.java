/*
 * Copies request schedule data field by field between the API object and the persisted entity, in
 * both directions, with no validation or lookups. Each method builds a new object that the caller
 * owns, and a null argument fails on its first getter call.
 */
package com.elranix.interlock.dao.converter;

import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.dbo.InterlockRequestSchedule;

public class RequestScheduleConverter {

    public static InterlockRequestSchedule toDatabase(RequestSchedule reqSched) {
        // The operation field is never set here, so every entity built by this method has no
        // operation value.
        InterlockRequestSchedule interlockSched = new InterlockRequestSchedule();
        interlockSched.setReqSchedRequestId(reqSched.getId());
        interlockSched.setReqSchedDateStart(reqSched.getStart());
        interlockSched.setReqSchedDateEnd(reqSched.getEnd());
        interlockSched.setReqSchedDescription(reqSched.getDescription());
        interlockSched.setReqSchedJobCard(reqSched.getJobcard());
        interlockSched.setReqSchedIsDeclined(reqSched.getDeclined());
        // The API's handled flag is stored in the notified column and read back from it in toAPI,
        // so the two names carry the same value.
        interlockSched.setReqSchedNotified(reqSched.getHandled());
        interlockSched.setReqSchedUserId(reqSched.getUserId());
        interlockSched.setReqSchedApId(reqSched.getApId());
        return interlockSched;
    }

    public static RequestSchedule toAPI(InterlockRequestSchedule reqSched) {
        RequestSchedule api = new RequestSchedule();
        api.setId(reqSched.getReqSchedRequestId());
        api.setStart(reqSched.getReqSchedDateStart());
        api.setEnd(reqSched.getReqSchedDateEnd());
        api.setDescription(reqSched.getReqSchedDescription());
        api.setJobcard(reqSched.getReqSchedJobCard());
        api.setApId(reqSched.getReqSchedApId());
        api.setUserId(reqSched.getReqSchedUserId());
        api.setDeclined(reqSched.getReqSchedIsDeclined());
        api.setHandled(reqSched.getReqSchedNotified());
        return api;
    }
}
