/*
 * Checks DaoRequestSchedule: which requests addScheduleRequest accepts and how it stores them, the
 * window and id filters from buildRequestSchedule, the handled flag, and delete. Results are
 * compared as sorted request ids, so query order does not matter.
 */
package com.elranix.interlock.dao;

import static org.junit.Assert.*;

import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.dbo.InterlockRequestSchedule;
import com.elranix.krest.manager.validator.ServiceErrorList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.junit.Before;
import org.junit.Test;

public class DaoRequestScheduleTest extends H2Db {

    private DaoRequestSchedule dao;

    /**
     * Every fixture is declined and handled, with access point AP plus its id and user u1. This
     * lets the tests see that storing resets both flags.
     */
    private static RequestSchedule sched(Integer id, int start, int end) {
        RequestSchedule r = new RequestSchedule();
        r.setId(id);
        r.setStart(start);
        r.setEnd(end);
        r.setApId("AP" + id);
        r.setUserId("u1");
        r.setDeclined(true);
        r.setHandled(true);
        return r;
    }

    @Before
    public void dao() {
        dao = dao(new DaoRequestSchedule());
    }

    private List<Integer> find(Criterion crit) {
        List<Integer> ids = new ArrayList<>();
        for (InterlockRequestSchedule r : dao.findRequestSchedules(0, 10, crit, null, null).getList()) {
            ids.add(r.getReqSchedRequestId());
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void addsOnlySchedulesWithIdsAsUnhandled() {
        ServiceErrorList errors = new ServiceErrorList();
        RequestSchedule ok = sched(7, 100, 200);
        // The entry without an id is dropped with VALIDATION:id, and only the valid entry is
        // returned.
        assertEquals(Arrays.asList(ok), dao.addScheduleRequest(Arrays.asList(sched(null, 1, 2), ok), errors));
        assertEquals("[VALIDATION:id]", errors.getServiceErrorList().toString());
        InterlockRequestSchedule stored = dao.findBy(InterlockRequestSchedule.class, Restrictions.idEq(7));
        assertEquals("AP7", stored.getReqSchedApId());
        assertEquals(Integer.valueOf(200), stored.getReqSchedDateEnd());
        assertFalse(stored.getReqSchedIsDeclined());
        assertFalse(stored.getReqSchedNotified());
    }

    @Test
    public void findsByWindowAndIds() {
        int now = (int) (System.currentTimeMillis() / 1000);
        dao.addScheduleRequest(Arrays.asList(sched(1, 50, 150), sched(2, 150, 300), sched(3, 50, 300), sched(4, 10, 90),
                sched(5, now - 60, now + 60), sched(6, now - 3 * 86400, now - 2 * 86400), sched(8, now - 86400 * 10, now + 86400 * 10)),
                new ServiceErrorList());
        // The window 100 to 200 keeps every request that overlaps it: 1 (50-150), 2 (150-300) and
        // 3 (50-300). Request 4 ends at 90, and requests 5, 6 and 8 lie near the current time.
        assertEquals(Arrays.asList(1, 2, 3), find(dao.buildRequestSchedule(null, 100, 200)));
        // The id list is parsed leniently: x is skipped, and 4 is still excluded by the window.
        assertEquals(Arrays.asList(1, 3), find(dao.buildRequestSchedule("1,x,3,4", 100, 200)));
        // without start and end: today
        assertEquals(Arrays.asList(5, 8), find(dao.buildRequestSchedule(null, 100, null)));
        // Limited to one row, the page still reports all three matches in count.
        assertEquals(3, dao.findRequestSchedules(0, 1, dao.buildRequestSchedule(null, 100, 200), null, null).getCount());
        // AP1 and AP2 match requests 1 and 2; every fixture belongs to u1, so u2 matches none.
        assertEquals(2, dao.findRequestSchedules(0, 10, null, dao.in(null, "AP1,AP2", "reqSchedApId"), null).getCount());
        assertEquals(0, dao.findRequestSchedules(0, 10, null, null, dao.in(null, "u2", "reqSchedUserId")).getCount());
    }

    @Test
    public void marksHandledAndDeletes() {
        dao.addScheduleRequest(Arrays.asList(sched(1, 10, 20)), new ServiceErrorList());
        assertTrue(dao.updateHandled(sched(1, 0, 0)));
        // updateHandled returns false for an id that was never stored.
        assertFalse(dao.updateHandled(sched(2, 0, 0)));

        RequestSchedule deleted = dao.deleteRequestSchedule(1);
        // The deleted row comes back as a RequestSchedule. handled comes from updateHandled and
        // declined is still false from storing. start is still 10, because updateHandled did not
        // write the 0 passed to it.
        assertTrue(deleted.getHandled());
        assertFalse(deleted.getDeclined());
        assertEquals(Integer.valueOf(10), deleted.getStart());
        // A second delete of the same id returns null.
        assertNull(dao.deleteRequestSchedule(1));
        assertEquals(0, dao.findRequestSchedules(0, 10, null, null, null).getCount());
    }
}
