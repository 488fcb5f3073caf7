/*
 * Exercises the generic DAO layer through concrete DAOs: String ids generated as GUIDs, Integer
 * and Long generated ids, a composite-key DAO that reports duplicates, the criteria builders, and
 * SortingUtils. daoStoresUnderTimeOrderedGuids is one long sequence whose later steps depend on
 * earlier rows, and it ends by closing the shared session factory.
 */
package com.elranix.interlock.dao;

import static org.junit.Assert.*;

import com.elranix.interlock.dbo.InterlockRequest;
import com.elranix.interlock.dbo.InterlockRequestAccessPoint;
import com.elranix.interlock.dbo.InterlockSmsStatus;
import com.elranix.interlock.dbo.InterlockUser;
import com.elranix.interlock.dbo.pk.InterlockRequestAccessPointPK;
import com.elranix.interlock.hibernate.utils.SortingUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class GenericDaoTest extends H2Db {

    /** No 002 entity has a Long id, so DaoNumericLong runs on this one. */
    @Entity
    @Table(name = "long_row")
    public static class LongRow {
        /**
         * With IDENTITY generation the database assigns the Long id, and add returns it.
         */
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        public Long id;
        public String name;
    }

    @Override
    protected Class<?>[] extraEntities() {
        // Adds LongRow to the entity classes the test base asks for.
        return new Class<?>[] { LongRow.class };
    }

    private static InterlockUser user(String first) {
        // The preset id is a placeholder that add overwrites with a generated GUID.
        InterlockUser u = new InterlockUser("ignored");
        u.setUserFirstname(first);
        return u;
    }

    @Test
    public void daoStoresUnderTimeOrderedGuids() throws InterruptedException {
        UserDao dao = dao(new UserDao());
        String first = dao.add(user("A"));
        // The pause gives the second GUID a later time, so it sorts after the first.
        Thread.sleep(2);
        String second = dao.add(user("A"));
        assertTrue(first.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertTrue(first.compareTo(second) < 0);
        assertEquals("fixed", dao.add(user("B"), "fixed"));
        try {
            // Reusing an explicit id throws HibernateException instead of overwriting the row.
            dao.add(user("C"), "fixed");
            fail("duplicate id stored");
        } catch (HibernateException expected) {
        }

        assertEquals("B", dao.findBy(InterlockUser.class, Restrictions.idEq("fixed")).getUserFirstname());
        try {
            // findBy expects a single match and throws NonUniqueResultException for two rows;
            // findByFirst below takes one of them.
            dao.findBy(InterlockUser.class, Restrictions.eq("userFirstname", "A"));
            fail("two rows matched");
        } catch (NonUniqueResultException expected) {
        }
        assertEquals("A", dao.findByFirst(InterlockUser.class, Restrictions.eq("userFirstname", "A")).getUserFirstname());
        // With 1 and 0 the list holds a single row, the smallest id in ascending order, which is
        // the first GUID.
        assertEquals(first, dao.getList(InterlockUser.class, 1, 0, Order.asc("userId"), Restrictions.eq("userFirstname", "A")).get(0).getUserId());

        InterlockUser fixed = dao.findBy(InterlockUser.class, Restrictions.idEq("fixed"));
        fixed.setUserFirstname("Z");
        assertTrue(dao.update(fixed));
        assertTrue(dao.delete(dao.findBy(InterlockUser.class, Restrictions.idEq(first))));
        List<InterlockUser> left = dao.getList(InterlockUser.class, 10, 0, Order.desc("userFirstname"), null);
        assertEquals(2, left.size());
        // Two rows remain, B renamed to Z and the second A; descending by first name puts Z first.
        assertEquals("Z", left.get(0).getUserFirstname());

        Session s = sf.openSession();
        s.beginTransaction();
        // The session-taking overloads run inside the caller's transaction, so the rollback below
        // removes the row.
        String inSession = dao.add(user("S"), s);
        assertEquals("S", dao.findBy(InterlockUser.class, Restrictions.idEq(inSession), s).getUserFirstname());
        s.getTransaction().rollback();
        s.close();
        assertNull(dao.findBy(InterlockUser.class, Restrictions.idEq(inSession)));

        fixed.setUserFirstname("Y");
        s = sf.openSession();
        s.beginTransaction();
        // addOrUpdate keeps a stored id and returns it, and gives a new object with no id a
        // 36-character GUID.
        assertEquals("fixed", dao.addOrUpdate(fixed, s));
        assertEquals(36, dao.addOrUpdate(new InterlockUser(), s).length());
        s.getTransaction().commit();
        s.close();
        assertEquals("Y", dao.findBy(InterlockUser.class, Restrictions.idEq("fixed")).getUserFirstname());
        // Three rows remain: fixed, the second A, and the one added by addOrUpdate.
        assertEquals(3, dao.getCount(InterlockUser.class, null));

        sf.close();
        // After the factory is closed, getList is expected to return an empty list instead of
        // throwing.
        assertTrue(dao.getList(InterlockUser.class, 10, 0, Order.asc("userId"), null).isEmpty());
    }

    @Test
    public void numericDaosReturnGeneratedIds() {
        SmsStatusDao ints = dao(new SmsStatusDao());
        InterlockSmsStatus status = new InterlockSmsStatus();
        status.setStatusMessage("sent");
        int id = ints.add(status);
        // Generated Integer ids run consecutively, so the next add returns one more.
        assertEquals(id, ints.add(new InterlockSmsStatus()) - 1);
        status.setStatusMessage("failed");
        assertTrue(ints.update(status));
        assertEquals("failed", ints.findBy(InterlockSmsStatus.class, Restrictions.idEq(id)).getStatusMessage());
        assertTrue(ints.delete(status));
        assertEquals(1, ints.getList(InterlockSmsStatus.class, 10, 0, Order.asc("statusId"), null).size());
        // Ordering by a property the entity lacks yields an empty list, not an exception.
        assertTrue(ints.getList(InterlockSmsStatus.class, 10, 0, Order.asc("nope"), null).isEmpty());

        DaoNumericLong<LongRow> longs = dao(new DaoNumericLong<LongRow>());
        LongRow row = new LongRow();
        row.name = "x";
        long longId = longs.add(row);
        assertEquals("x", longs.findBy(LongRow.class, Restrictions.idEq(longId)).name);
        row.name = "y";
        longs.update(row);
        assertEquals("y", longs.findByFirst(LongRow.class, Restrictions.eq("name", "y")).name);
        assertTrue(longs.delete(row));
        assertTrue(longs.getList(LongRow.class, 10, 0, Order.asc("id"), null).isEmpty());
    }

    @Test
    public void requestApDaoReportsSavedOrNot() {
        InterlockUser u = new InterlockUser("u1");
        InterlockRequest r = new InterlockRequest();
        r.setRequestUserId("u1");
        // Stores the user and the request first, so the request has an id for the composite key.
        save(u, r);
        RequestAPDao dao = dao(new RequestAPDao());
        // add returns 1 when the composite key is new and 0 for the same request and access point
        // again, leaving one row.
        assertEquals(1, dao.add(new InterlockRequestAccessPoint(new InterlockRequestAccessPointPK(r.getRequestId(), "AP1"))));
        assertEquals(0, dao.add(new InterlockRequestAccessPoint(new InterlockRequestAccessPointPK(r.getRequestId(), "AP1"))));
        assertEquals(1, dao.getCount(InterlockRequestAccessPoint.class, null));
    }

    @Test
    public void criteriaHelpersCombineNullTolerantly() {
        SmsStatusDao dao = dao(new SmsStatusDao());
        for (String msg : new String[] { "waiting", "sent", "failed", "wasted" }) {
            InterlockSmsStatus st = new InterlockSmsStatus();
            st.setStatusMessage(msg);
            dao.add(st);
        }
        // Each builder returns null when both the incoming criterion and the value are empty, so
        // filters can be chained without null checks.
        assertNull(dao.and(null, null));
        assertNull(dao.eq(null, "", "statusMessage"));
        assertNull(dao.in(null, null, "statusId"));
        assertNull(dao.like(null, "", "statusMessage"));
        // INTEGER mode parses the list and skips x, leaving ids 1 and 3.
        assertEquals(2, dao.getCount(InterlockSmsStatus.class, dao.in(null, "1,x,3", "statusId", DaoBase.InType.INTEGER)));
        assertEquals(2, dao.getCount(InterlockSmsStatus.class, dao.in(null, "sent,failed", "statusMessage")));
        // The asterisk is a wildcard, so wa* matches waiting and wasted.
        assertEquals(2, dao.getCount(InterlockSmsStatus.class, dao.like(null, "wa*", "statusMessage")));
        Criterion wa = dao.like(null, "wa*", "statusMessage");
        // A non-null first argument is ANDed: wa* together with equal to wasted leaves one row.
        assertEquals(1, dao.getCount(InterlockSmsStatus.class, dao.eq(wa, "wasted", "statusMessage")));
        // or joins the two, matching waiting, wasted and sent.
        assertEquals(3, dao.getCount(InterlockSmsStatus.class, dao.or(wa, dao.eq(null, "sent", "statusMessage"))));
        // With one side null, and and or return the other criterion itself.
        assertSame(wa, dao.or(null, wa));
        assertSame(wa, dao.and(wa, null));
    }

    @Test
    public void sortingUtilsMapsOnlyAllowedColumns() {
        assertEquals("a asc", SortingUtils.getOrderDirection("ASC", "a").toString());
        // Upper-case ASC gives ascending, and an empty direction gives descending.
        assertEquals("a desc", SortingUtils.getOrderDirection("", "a").toString());
        Map<String, String> allowed = Collections.singletonMap("name", "userFirstname");
        assertEquals("userFirstname asc", SortingUtils.buildOrder(allowed, "name", "asc", "userId").toString());
        // A sort key missing from the allowed map, such as password, falls back to the default
        // column with the given direction; an empty key does the same.
        assertEquals("userId desc", SortingUtils.buildOrder(allowed, "password", "desc", "userId").toString());
        assertEquals("userId asc", SortingUtils.buildOrder(allowed, "", "asc", "userId").toString());
    }
}
