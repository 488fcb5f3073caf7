/*
 * Checks RequestDao's filter builders, paging and state update against three fixture requests in
 * the per-test database. data saves two users and requests r1..r3, each with its own state,
 * method, time span, customer and type, plus access points AP1 and AP2 on r1 and AP2 on r2. Each
 * test builds Criterion objects with buildRequestFilter, buildRequestAccessPoint and
 * buildRequestUser and passes them to findInterlockRequests through find, which reduces a page to
 * its sorted ids.
 */
package com.elranix.interlock.dao;

import static org.junit.Assert.*;

import com.elranix.interlock.api.AccessRequest;
import com.elranix.interlock.api.ISharedEnums.eProcessState;
import com.elranix.interlock.api.ISharedEnums.eRequestMethod;
import com.elranix.interlock.dbo.InterlockRequest;
import com.elranix.interlock.dbo.InterlockRequestAccessPoint;
import com.elranix.interlock.dbo.InterlockUser;
import com.elranix.interlock.dbo.pk.InterlockRequestAccessPointPK;
import com.elranix.interlock.manager.dbo.PageResult;
import com.elranix.krest.manager.validator.EntityNotFoundError;
import com.elranix.krest.manager.validator.ServiceErrorList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.junit.Before;
import org.junit.Test;

public class RequestDaoTest extends H2Db {

    private RequestDao dao;
    /**
     * Generated ids of the fixture requests, read back after save; they are new for every test
     * because data runs before each one.
     */
    private int r1, r2, r3;

    private InterlockRequest request(String user, eProcessState state, eRequestMethod method, int start, int end,
            String customer, String type) {
        InterlockRequest r = new InterlockRequest();
        r.setRequestUserId(user);
        r.setRequestProcessed(state);
        r.setRequestMethod(method);
        // The int arguments are seconds, multiplied by 1000L in long arithmetic to give epoch
        // milliseconds; the filter values in the tests use the same seconds, e.g. the window
        // 5500..7000 catches r2's end at 6000.
        r.setRequestStartDate(new Date(start * 1000L));
        r.setRequestEndDate(new Date(end * 1000L));
        r.setRequestCustomerName(customer);
        r.setRequestAccessType(type);
        save(r);
        return r;
    }

    private void accessPoint(int requestId, String apId) {
        save(new InterlockRequestAccessPoint(new InterlockRequestAccessPointPK(requestId, apId)));
    }

    @Before
    public void data() throws InterruptedException {
        InterlockUser anna = new InterlockUser("u1");
        anna.setUserFirstname("Anna");
        InterlockUser ben = new InterlockUser("u2");
        ben.setUserFirstname("Ben");
        save(anna, ben);
        r1 = request("u1", eProcessState.UNHANDLED, eRequestMethod.SMS, 1000, 2000, "Acme", "MAINT").getRequestId();
        // The pauses space the saves apart, so the newest-first order checked later (r3, r2, r1)
        // does not rest on rows saved in the same instant.
        Thread.sleep(20);
        r2 = request("u2", eProcessState.PROCESSED, eRequestMethod.ANDROID, 5000, 6000, "Beta", "REPAIR").getRequestId();
        Thread.sleep(20);
        r3 = request("u1", eProcessState.FAULT, eRequestMethod.SMS, 10000, 11000, "Acme", "REPAIR").getRequestId();
        accessPoint(r1, "AP1");
        accessPoint(r1, "AP2");
        accessPoint(r2, "AP2");
        dao = dao(new RequestDao());
    }

    /**
     * Reads from row 0 with room for 10 rows, more than the three fixtures, so the list holds
     * every match; a null Criterion adds no condition.
     */
    private List<Integer> find(Criterion req, Criterion ap, Criterion user) {
        PageResult<InterlockRequest> page = dao.findInterlockRequests(0, 10, req, ap, user);
        List<Integer> ids = new ArrayList<>();
        for (InterlockRequest r : page.getList()) {
            ids.add(r.getRequestId());
        }
        // The count must be the filtered total, not the size of the table.
        assertEquals(ids.size(), page.getCount());
        // Sorting ascending by id undoes the DAO's newest-first order, so lists compare by content
        // alone.
        ids.sort(null);
        return ids;
    }

    @Test
    public void filtersByStateMethodDatesNamesAndTypes() {
        assertEquals(Arrays.asList(r1), find(dao.buildRequestFilter("UNHANDLED", null, null, null, null, null), null, null));
        assertEquals(Arrays.asList(r1, r3), find(dao.buildRequestFilter(null, "SMS", null, null, null, null), null, null));
        // start or end inside the window
        assertEquals(Arrays.asList(r2), find(dao.buildRequestFilter(null, null, 5500, 7000, null, null), null, null));
        // With only a start bound, r2 (start 5000) and r3 (start 10000) match, which shows the
        // bound is inclusive.
        assertEquals(Arrays.asList(r2, r3), find(dao.buildRequestFilter(null, null, 5000, null, null, null), null, null));
        // With only an end bound of 2000, r1 matches, whose end equals it.
        assertEquals(Arrays.asList(r1), find(dao.buildRequestFilter(null, null, null, 2000, null, null), null, null));
        // A comma-separated customer list matches any name in it.
        assertEquals(Arrays.asList(r1, r2, r3), find(dao.buildRequestFilter(null, null, null, null, "Acme,Beta", null), null, null));
        // The conditions combine: SMS gives r1 and r3, Acme keeps both, and type REPAIR (OTHER
        // matches nothing) leaves r3.
        assertEquals(Arrays.asList(r3), find(dao.buildRequestFilter(null, "SMS", null, null, "Acme", "REPAIR,OTHER"), null, null));
        // unknown enum text adds no condition
        assertEquals(Arrays.asList(r1, r2, r3), find(dao.buildRequestFilter("BOGUS", "BOGUS", null, null, null, null), null, null));
    }

    @Test
    public void filtersByAccessPointsAndUsers() {
        // AP2 is attached to r1 and r2; r3 has no access points.
        assertEquals(Arrays.asList(r1, r2), find(null, dao.buildRequestAccessPoint("AP2"), null));
        // An access-point list matches on any entry; AP9 is attached to no request.
        assertEquals(Arrays.asList(r1), find(null, dao.buildRequestAccessPoint("AP1,AP9"), null));
        assertEquals(Arrays.asList(r2), find(null, null, dao.buildRequestUser("u2", null)));
        // A trailing * acts as a prefix wildcard on the first name: Anna owns r1 and r3.
        assertEquals(Arrays.asList(r1, r3), find(null, null, dao.buildRequestUser(null, "An*")));
        // All three criteria must hold: SMS gives r1 and r3, AP2 gives r1 and r2, and users u1 or
        // u2 named A* leave u1 with r1 and r3; only r1 is in all three.
        assertEquals(Arrays.asList(r1), find(dao.buildRequestFilter(null, "SMS", null, null, null, null),
                dao.buildRequestAccessPoint("AP2"), dao.buildRequestUser("u1,u2", "A*")));
    }

    @Test
    public void pagesNewestFirstWithTotalCount() {
        // Skipping one row with a page size of one returns the second newest, r2, while getCount
        // still reports all three.
        PageResult<InterlockRequest> page = dao.findInterlockRequests(1, 1, null, null, null);
        assertEquals(3, page.getCount());
        assertEquals(1, page.getList().size());
        assertEquals(Integer.valueOf(r2), page.getList().get(0).getRequestId());
        // access points are loaded before the session closes
        assertEquals(1, page.getList().get(0).getAccessPoints().size());
        // The first row with nothing skipped is the newest, r3.
        assertEquals(Integer.valueOf(r3), dao.findInterlockRequests(0, 1, null, null, null).getList().get(0).getRequestId());
    }

    private AccessRequest update(Integer id, eProcessState state) {
        AccessRequest req = new AccessRequest();
        req.setRequestId(id);
        req.setReqState(state);
        return req;
    }

    @Test
    public void updatesStateAndReportsBadEntries() {
        ServiceErrorList errors = new ServiceErrorList();
        AccessRequest ok = update(r1, eProcessState.PROCESSED);
        // Mixes a missing id, a missing state, an unknown id and one valid entry; the bad entries
        // are reported and do not stop the valid update after them.
        List<AccessRequest> done = dao.updateRequestState(Arrays.asList(update(null, eProcessState.FAULT),
                update(r2, null), update(999, eProcessState.FAULT), ok), errors);
        assertEquals(Arrays.asList(ok), done);
        // Errors appear in input order, each tagged with its kind and field.
        assertEquals("[VALIDATION:requestId, VALIDATION:reqState, NOT_FOUND:requestId]", errors.getServiceErrorList().toString());
        assertEquals("999", ((EntityNotFoundError) errors.getServiceErrorList().get(2)).getValue());
        // r2 was already PROCESSED, so r1 joining it shows the update was committed.
        assertEquals(Arrays.asList(r1, r2), find(dao.buildRequestFilter("PROCESSED", null, null, null, null, null), null, null));
    }
}
