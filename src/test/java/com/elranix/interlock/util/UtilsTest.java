/*
 * Checks Utils' conversions: a ticket-system TroubleTicket to an Interlock Ticket (fields copied,
 * texts cut, type chosen), ticket enums mapped by name, and GLAM Schedule and SupervisorSchedule
 * objects to Interlock TicketSchedule and RequestSchedule.
 */
package com.elranix.interlock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.elranix.glam.api.Schedule;
import com.elranix.glam.api.SupervisorSchedule;
import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.api.TicketSchedule;
import com.elranix.interlock.ticket.core.ITroubleTicket;
import com.elranix.interlock.ticket.core.TroubleTicket;

public class UtilsTest {

	private static String text(int length) {
		// A new char array holds only '\0', so replacing it gives length copies of 'x'.
		return new String(new char[length]).replace('\0', 'x');
	}

	@Test
	public void toInterlockTicketCopiesTheTroubleTicket() {
		TroubleTicket tt = new TroubleTicket();
		tt.setTicketId("FP-42");
		tt.setTicketSubject("Access request to 123456 HH");
		tt.setTicketDescription("Door left open");
		tt.setTicketAssigneeCell("+27825550101");
		tt.setTicketAssigneeEmail("tech@localhost");
		tt.setTicketPriority(ITroubleTicket.eTicketPriority.URGENT);
		tt.setTicketState(ITroubleTicket.eTicketState.BUSY);
		// Exactly "Access Request" gives ACCESS; the next test shows other spellings do not.
		tt.setTicketType("Access Request");

		Ticket t = Utils.toInterlockTicket(tt);

		assertEquals("FP-42", t.getSystemId());
		assertEquals("Access request to 123456 HH", t.getSubject());
		assertEquals("Door left open", t.getDescription());
		assertEquals("+27825550101", t.getCellphone());
		assertEquals("tech@localhost", t.getEmail());
		assertEquals(Ticket.eTicketPriority.URGENT, t.getPriority());
		assertEquals(Ticket.eTicketState.BUSY, t.getState());
		assertEquals(Ticket.eTicketType.ACCESS, t.getType());
		// The dates are filled in although the TroubleTicket set none.
		assertNotNull(t.getCreatedOn());
		assertNotNull(t.getUpdatedOn());
	}

	@Test
	public void toInterlockTicketCutsLongTextsAndTypesOnlyAnExactAccessRequest() {
		TroubleTicket tt = new TroubleTicket();
		// 63 and 255 are the limits, so these lengths pass unchanged.
		tt.setTicketSubject(text(63));
		tt.setTicketDescription(text(255));
		// Lower case here still gives OTHER, so the type match is case-sensitive.
		tt.setTicketType("access request");
		Ticket t = Utils.toInterlockTicket(tt);
		assertEquals(63, t.getSubject().length());
		assertEquals(255, t.getDescription().length());
		assertEquals(Ticket.eTicketType.OTHER, t.getType());

		// One over the limits: 64 becomes 63 and 300 becomes 255; a null type gives OTHER rather
		// than failing.
		tt.setTicketSubject(text(64));
		tt.setTicketDescription(text(300));
		tt.setTicketType(null);
		t = Utils.toInterlockTicket(tt);
		assertEquals(63, t.getSubject().length());
		assertEquals(255, t.getDescription().length());
		assertEquals(Ticket.eTicketType.OTHER, t.getType());
	}

	@Test
	public void statesAndPrioritiesMapByNameAndOthersBecomeUnknown() {
		for (ITroubleTicket.eTicketState s : ITroubleTicket.eTicketState.values()) {
			// Every state but CLEARED and CANCELLED needs a Ticket state of the same name, so a
			// state added to ITroubleTicket fails here until it is mapped.
			String expected = s == ITroubleTicket.eTicketState.CLEARED || s == ITroubleTicket.eTicketState.CANCELLED ? "UNKNOWN" : s.name();
			assertEquals(expected, Utils.toTicketState(s).name());
		}
		for (ITroubleTicket.eTicketPriority p : ITroubleTicket.eTicketPriority.values()) {
			assertEquals(p.name(), Utils.toTicketPriority(p).name());
		}
		// Null maps to UNKNOWN rather than throwing.
		assertEquals(Ticket.eTicketState.UNKNOWN, Utils.toTicketState(null));
		assertEquals(Ticket.eTicketPriority.UNKNOWN, Utils.toTicketPriority(null));
	}

	@Test
	public void scheduleConversionsTakeTheLockAsAccessPointAndTheHolderAsUser() {
		Schedule sched = new Schedule();
		sched.setLockId("L-7");
		sched.setObjHolderId("OH-3");
		sched.setTransId("T-9");
		sched.setJobCard("JC-1");
		// The lock becomes the access point id and the object holder the ohId.
		TicketSchedule ts = Utils.toInterlockTicketSchedule(sched);
		assertEquals("L-7", ts.getApId());
		assertEquals("OH-3", ts.getOhId());
		assertEquals("T-9", ts.getTransactionId());
		assertEquals("JC-1", ts.getJobCard());

		SupervisorSchedule sup = new SupervisorSchedule();
		sup.setRequestId(11);
		sup.setTranStart(1000);
		sup.setTransEnd(2000);
		sup.setDescription("Gate 123456");
		sup.setJobCard("JC-2");
		sup.setLockId("L-8");
		sup.setObjHolderId("OH-4");
		RequestSchedule rs = Utils.fromSupervisorSchedule(sup);
		// The int fields come back boxed, and the object holder becomes the user id.
		assertEquals(Integer.valueOf(11), rs.getId());
		assertEquals(Integer.valueOf(1000), rs.getStart());
		assertEquals(Integer.valueOf(2000), rs.getEnd());
		assertEquals("Gate 123456", rs.getDescription());
		assertEquals("JC-2", rs.getJobcard());
		assertEquals("L-8", rs.getApId());
		assertEquals("OH-4", rs.getUserId());
	}
}
