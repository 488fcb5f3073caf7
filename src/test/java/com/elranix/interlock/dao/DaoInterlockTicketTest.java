/*
 * Checks DaoInterlockTicket against the session factory sf from H2Db. It covers adding a child
 * ticket with a parent and schedules, reading the tree back, the upsert on a repeated systemId,
 * the narrow update, and schedule lookup. Each test starts from addChildOfParent. JUnit 4 builds a
 * new instance per test method, so each test also starts with an empty errors list, which the
 * assertions then read as a record of every rejected call.
 */
package com.elranix.interlock.dao;

import static org.junit.Assert.*;

import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.api.TicketSchedule;
import com.elranix.interlock.dbo.InterlockTicket;
import com.elranix.krest.manager.validator.ServiceErrorList;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DaoInterlockTicketTest extends H2Db {

    private DaoInterlockTicket dao;
    private ServiceErrorList errors = new ServiceErrorList();

    /**
     * Sets the four enum fields to fixed values, so each test needs to supply only the system id
     * and subject.
     */
    private static Ticket ticket(String systemId, String subject) {
        Ticket t = new Ticket();
        t.setSystemId(systemId);
        t.setSubject(subject);
        t.setState(Ticket.eTicketState.PENDING);
        t.setPriority(Ticket.eTicketPriority.LOW);
        t.setType(Ticket.eTicketType.ACCESS);
        t.setOwner(Ticket.eTicketOwner.INTERLOCK);
        return t;
    }

    private static TicketSchedule sched(String ap, String oh, String trans, String jobCard) {
        TicketSchedule s = new TicketSchedule();
        s.setApId(ap);
        s.setOhId(oh);
        s.setTransactionId(trans);
        s.setJobCard(jobCard);
        return s;
    }

    @Before
    public void dao() {
        dao = new DaoInterlockTicket(sf);
    }

    /**
     * Stores ticket FP2 with parent FP1 and one schedule AP1/OH1/T1/J1, and returns what the DAO
     * gives back, with ids set.
     */
    private Ticket addChildOfParent() {
        Ticket child = ticket("FP2", "Access LOCK1");
        child.setFirstName("Anna");
        child.setParent(ticket("FP1", "Job card"));
        child.getSchedules().add(sched("AP1", "OH1", "T1", "J1"));
        return dao.addInterlockTicket(child, errors);
    }

    @Test
    public void addsWithParentAndSchedulesAndFindsThemBack() {
        Ticket added = addChildOfParent();
        assertEquals("FP1", added.getParent().getSystemId());
        assertNotNull(added.getParent().getId());

        Ticket found = dao.findInterlockTicketBySystemId("FP2");
        assertEquals(added.getId(), found.getId());
        assertEquals("Access LOCK1", found.getSubject());
        assertEquals(Ticket.eTicketOwner.INTERLOCK, found.getOwner());
        assertEquals("FP1", found.getParent().getSystemId());
        assertEquals("J1", found.getSchedules().get(0).getJobCard());
        assertEquals(added.getId(), found.getSchedules().get(0).getTicketId());

        Ticket parent = dao.findInterlockTicketId(added.getParent().getId());
        // The parent found by id lists the child, and schedules stay with the child they were
        // added to; the parent has none.
        assertEquals("FP2", parent.getChildren().get(0).getSystemId());
        assertTrue(parent.getSchedules().isEmpty());
        assertNull(dao.findInterlockTicketBySystemId("NOPE"));
        assertTrue(errors.getServiceErrorList().isEmpty());
    }

    @Test
    public void sameSystemIdUpsertsAndMissingIdFails() {
        Ticket first = addChildOfParent();
        Ticket again = ticket("FP2", "other subject");
        again.getSchedules().add(sched("AP2", "OH1", "T2", "J2"));
        // Adding FP2 again returns the existing id instead of creating a new row.
        assertEquals(first.getId(), dao.addInterlockTicket(again, errors).getId());

        Ticket found = dao.findInterlockTicketBySystemId("FP2");
        // The stored subject is kept while the new schedule is appended, giving two schedules.
        assertEquals("Access LOCK1", found.getSubject());
        assertEquals(2, found.getSchedules().size());
        // Two tickets exist in all: FP1 and FP2.
        assertEquals(2, dao.findInterlockTickets(0, 10, null, null, null).getCount());
        assertEquals(1, dao.findInterlockTickets(0, 10, dao.buildTicketFilter(String.valueOf(first.getId())), null, null).getList().size());
        // FP2 has schedules on both AP1 and AP2 but is counted once, so this filter yields
        // tickets, not schedules.
        assertEquals(1, dao.findInterlockTickets(0, 10, null, dao.buildRequestAccessPoint("AP1,AP2"), null).getCount());
        assertEquals(1, dao.findInterlockTickets(0, 10, null, null, dao.eq(null, "Anna", "ticketFirstName")).getCount());

        assertNull(dao.addInterlockTicket(ticket("", "x"), errors));
        // An empty systemId is refused with a null result and one VALIDATION:systemId error.
        assertEquals("[VALIDATION:systemId]", errors.getServiceErrorList().toString());
    }

    @Test
    public void updatesStateAndPriorityOnly() {
        Ticket added = addChildOfParent();
        // The systemId and subject here must not reach the stored row; only state and priority are
        // written.
        Ticket change = ticket("ignored", "ignored");
        change.setId(added.getId());
        change.setState(Ticket.eTicketState.OPEN);
        change.setPriority(Ticket.eTicketPriority.URGENT);
        dao.updateInterlockTicket(change, errors);
        // A null id and the unknown id 999 each add one error and change nothing, giving the two
        // entries asserted below.
        change.setId(null);
        dao.updateInterlockTicket(change, errors);
        change.setId(999);
        dao.updateInterlockTicket(change, errors);
        assertEquals("[VALIDATION:id, NOT_FOUND:ticket]", errors.getServiceErrorList().toString());

        Ticket found = dao.findInterlockTicketId(added.getId());
        assertEquals(Ticket.eTicketState.OPEN, found.getState());
        assertEquals(Ticket.eTicketPriority.URGENT, found.getPriority());
        assertEquals("FP2", found.getSystemId());
        assertEquals("Access LOCK1", found.getSubject());
    }

    @Test
    public void addsSchedulesAndFindsThemByKeyAndJobCard() {
        Ticket added = addChildOfParent();
        Ticket t = dao.addSchedulesToTicket(added.getId(), Arrays.asList(sched("AP9", "OH9", "T9", "J9")), errors);
        assertEquals("FP2", t.getSystemId());
        // A null ticket id and an unknown id both return null; as the assertion shows, the null
        // case is reported under systemId.
        assertNull(dao.addSchedulesToTicket(null, Arrays.asList(sched("A", "B", "C", "D")), errors));
        assertNull(dao.addSchedulesToTicket(999, Arrays.asList(sched("A", "B", "C", "D")), errors));
        assertEquals("[VALIDATION:systemId, NOT_FOUND:ticket]", errors.getServiceErrorList().toString());

        TicketSchedule byKey = dao.findTicketSchedule("AP9", "OH9", "T9");
        assertEquals("J9", byKey.getJobCard());
        assertEquals(added.getId(), byKey.getTicketId());
        // Lookup needs all three keys to match, so AP9 and OH9 with transaction T1 find nothing.
        assertNull(dao.findTicketSchedule("AP9", "OH9", "T1"));
        assertEquals("T1", dao.findTicketScheduleByJobcard("J1").getTransactionId());
        assertNull(dao.findTicketScheduleByJobcard("A"));
        // The added schedule joins J1, giving the ticket two schedules.
        assertEquals(2, dao.findInterlockTicketId(added.getId()).getSchedules().size());
    }
}
