/*
 * Converts ticket schedules between the API object and the entity. The entity's identity is a
 * composite key of access point id, transaction id and OhId, while ticket id and job card are
 * plain columns.
 */
package com.elranix.interlock.dao.converter;

import com.elranix.interlock.api.TicketSchedule;
import com.elranix.interlock.dbo.InterlockSchedule;
import com.elranix.interlock.dbo.pk.InterlockSchedulePK;

public class TicketScheduleConverter {
    public static InterlockSchedule toDatabase(TicketSchedule schedule) {
        InterlockSchedulePK pk = new InterlockSchedulePK();
        pk.setSchedApId(schedule.getApId());
        pk.setSchedTransactionId(schedule.getTransactionId());
        pk.setSchedOhId(schedule.getOhId());

        InterlockSchedule db = new InterlockSchedule(pk);
        db.setTicketId(schedule.getTicketId());
        db.setSchedJobCardNo(schedule.getJobCard());
        return db;
    }

    public static TicketSchedule toAPI(InterlockSchedule dbo) {
        TicketSchedule api = new TicketSchedule();
        // Assumes the entity has its key set, because a null key fails on the first getter call.
        InterlockSchedulePK pk = dbo.getSchedulePK();
        api.setApId(pk.getSchedApId());
        api.setOhId(pk.getSchedOhId());
        api.setTransactionId(pk.getSchedTransactionId());

        api.setJobCard(dbo.getSchedJobCardNo());
        api.setTicketId(dbo.getTicketId());
        return api;

    }
}
