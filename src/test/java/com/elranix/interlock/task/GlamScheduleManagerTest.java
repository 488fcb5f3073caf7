/*
 * Runs GlamScheduleManager.run() several times against local GLAM, Interlock and ticket-system
 * HTTP servers, and checks what each run leaves behind. It checks tickets and their descriptions
 * in the ticket system, mirror tickets and schedules in Interlock, and the lines the ticket script
 * printed. startAtNextSecond turns the {N} offsets in the GLAM data into epoch seconds counted
 * from m_Start, and at() sleeps until those offsets so that each run falls just after a schedule
 * ends or an event is logged. manager() enters a Rhino context on the test thread, so every test
 * must call Context.exit in its finally block. stop() then closes the session and the servers.
 */
package com.elranix.interlock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.service.TicketService;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.interlock.interlockd.TicketDaemonTest;
import com.elranix.interlock.js.KeyMapping;
import com.elranix.interlock.ticket.core.ITroubleTicket;
import com.elranix.interlock.ticket.interlock.client.ConnectionConfig;
import com.elranix.sog.client.config.GlamConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import standin.footprints.FootprintsStandIn;
import standin.glam.GlamStandIn;
import standin.interlock.InterlockStandIn;

/**
 * GlamScheduleManager wired as Main wires it, run a few times against the stand-ins while
 * GLAM's schedules lapse and its locks log events (times are seconds from the test's start).
 */
public class GlamScheduleManagerTest {

    /** L1: no job card; L2: job card found (T2) and unknown (T3); L3: open, unsafe; L4: known to Interlock. */
    private static final String GLAM = "{\"keyholders\": ["
            + "{\"keyholderId\": \"KH1\", \"firstName\": \"John\", \"lastName\": \"Smith\", \"email\": \"js@mail.example\"},"
            + "{\"keyholderId\": \"KH2\", \"firstName\": \"Mary\", \"lastName\": \"Jones\"},"
            + "{\"keyholderId\": \"KH3\", \"firstName\": \"Peter\", \"lastName\": \"Brown\"}],"
            + "\"locks\": [{\"lockId\": \"L1\", \"description\": \"350001 Hillcrest HH1\", \"lockState\": \"CLOSED\"},"
            + "{\"lockId\": \"L2\", \"description\": \"350002 Kloof ML2\", \"lockState\": \"CLOSED\"},"
            + "{\"lockId\": \"L3\", \"description\": \"350003 Westville DB1\", \"lockState\": \"OPEN\", \"lockSafeState\": \"UNSAFE\"},"
            + "{\"lockId\": \"L4\", \"description\": \"350004 Pinetown gate\", \"lockState\": \"CLOSED\"}],"
            + "\"schedules\": [{\"transId\": \"T1\", \"lockId\": \"L1\", \"objHolderId\": \"KH1\", \"tranStart\": {-3600}, \"transEnd\": {10}},"
            + "{\"transId\": \"T2\", \"lockId\": \"L2\", \"objHolderId\": \"KH2\", \"jobCard\": \"12345\", \"tranStart\": {-3600}, \"transEnd\": {3600}},"
            + "{\"transId\": \"T3\", \"lockId\": \"L2\", \"objHolderId\": \"KH3\", \"jobCard\": \"99999\", \"tranStart\": {-3600}, \"transEnd\": {10}},"
            + "{\"transId\": \"T4\", \"lockId\": \"L3\", \"objHolderId\": \"KH1\", \"tranStart\": {-3600}, \"transEnd\": {5}},"
            + "{\"transId\": \"T5\", \"lockId\": \"L4\", \"objHolderId\": \"KH2\", \"jobCard\": \"777\", \"tranStart\": {-3600}, \"transEnd\": {3600}}],"
            + "\"events\": [{\"lockId\": \"L1\", \"objHolderId\": \"KH1\", \"evtType\": 3, \"evtTime\": {-3000}},"
            + "{\"lockId\": \"L1\", \"objHolderId\": \"KH1\", \"evtType\": 2, \"evtTime\": {5}},"
            + "{\"lockId\": \"L1\", \"objHolderId\": \"KH1\", \"evtType\": 3, \"evtTime\": {7}},"
            + "{\"lockId\": \"L2\", \"objHolderId\": \"KH2\", \"evtType\": 3, \"evtTime\": {-3000}},"
            + "{\"lockId\": \"L3\", \"objHolderId\": \"KH1\", \"evtType\": 2, \"evtTime\": {-600}},"
            + "{\"lockId\": \"L3\", \"objHolderId\": \"KH1\", \"evtType\": 58, \"evtTime\": {-300}},"
            + "{\"lockId\": \"L4\", \"objHolderId\": \"KH2\", \"evtType\": 3, \"evtTime\": {-3000}},"
            + "{\"lockId\": \"L4\", \"objHolderId\": \"KH2\", \"evtType\": 2, \"evtTime\": {5}}]}";

    /**
     * Set by start(); stop() stops whichever instances these fields hold at the end, including a
     * server a test restarted.
     */
    private GlamStandIn m_Glam;
    private InterlockStandIn m_Interlock;
    private FootprintsStandIn m_Footprints;
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh session; start()
     * connects it to the Interlock server's port, and footprints() and mirror() query Interlock
     * through it.
     */
    private InterlockSession m_Session = new InterlockSession();
    /**
     * Client of the ticket system itself, unlike client.service.TicketService, which queries
     * Interlock; start() gives it its connection, and manager() hands this same instance to
     * GlamScheduleManager, so the test reads exactly what the manager wrote.
     */
    private com.elranix.interlock.ticket.footprints.TicketService m_Tickets =
            new com.elranix.interlock.ticket.footprints.TicketService();
    /**
     * Epoch milliseconds of a whole second; all {N} offsets and at() calls count from here.
     */
    private long m_Start;

    @After
    public void stop() {
        // The session is closed before the servers stop.
        m_Session.close();
        m_Glam.stop();
        m_Interlock.stop();
        m_Footprints.stop();
    }

    /** Sleeps until that many seconds after the start. */
    private void at(int seconds) throws InterruptedException {
        // Math.max returns at once when the moment has already passed; Thread.sleep would throw on
        // a negative value. Example: m_Start 12346000, at(6) called at 12351200 sleeps 800 ms.
        Thread.sleep(Math.max(0, m_Start + seconds * 1000L - System.currentTimeMillis()));
    }

    /** The Footprints ticket that Interlock mirrors for this GLAM schedule. */
    private ITroubleTicket footprints(String apId, String ohId, String transId) throws Exception {
        // Two lookups: Interlock links the GLAM schedule to its own ticket id, that mirror's
        // systemId is the ticket-system id, and m_Tickets fetches the ticket by it. If Interlock
        // recorded no such schedule, findTicketSchedule gives null (see the retry test) and this
        // line throws NullPointerException.
        TicketService ts = new TicketService(m_Session);
        Ticket mirror = ts.findTicketById(ts.findTicketSchedule(apId, ohId, transId).getTicketId());
        return m_Tickets.findTicket(mirror.getSystemId());
    }

    private Ticket mirror(String systemId) throws Exception {
        // Null when Interlock holds no mirror for that ticket-system id, as the link-mode test
        // asserts.
        return new TicketService(m_Session).findTicketBySystemId(systemId);
    }

    private static int count(String text, String part) {
        // Pattern.quote makes the dot in texts like "opened." match literally; limit -1 keeps
        // trailing empty pieces so a match at the very end still counts. Example: "a.b." split on
        // "." gives ["a","b",""], 3 - 1 = 2; without -1 it would be 1.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** Starts the stand-ins (GLAM with that data, the others with their sample data). */
    private void start(File glam, int footprintsPort) throws Exception {
        // Port 0 lets each server take a free port, read back through getPort() below.
        m_Glam = GlamStandIn.start(0, glam);
        m_Interlock = InterlockStandIn.start(0, new File("stubs/data/interlock.json"));
        // A fixed footprintsPort lets the retry test bring the server back where m_Tickets already
        // points.
        m_Footprints = FootprintsStandIn.start(footprintsPort, new File("stubs/data/footprints.json"));
        m_Tickets.setConnectionConfig(new ConnectionConfig("http://localhost:" + m_Footprints.getPort() + "/MRcgi/MRWebServices.pl", "interlock", "interlock"));
        // Must follow the Interlock server's start, since the URL needs its port.
        m_Session.initialize(new InterlockConfig("http://localhost:" + m_Interlock.getPort(), "interlock", "interlock"));
    }

    /** The manager as Main wires it, with the shipped ticket script writing to hooks. */
    private GlamScheduleManager manager(ByteArrayOutputStream hooks) throws Exception {
        // Context.enter binds the context to this thread; the matching Context.exit is in each
        // test's finally.
        Context ctx = Context.enter();
        Scriptable scope = ctx.initStandardObjects();
        // KeyMapping is registered as a host class before ticket.js runs in this scope.
        ScriptableObject.defineClass(scope, KeyMapping.class);
        // The script sees a global out; the PrintStream flushes on every println into hooks, so
        // the test can count the script's lines with count().
        ScriptableObject.putProperty(scope, "out", Context.javaToJS(new PrintStream(hooks, true), scope));
        // Line number 1 makes script error positions match ticket.js itself.
        ctx.evaluateReader(scope, new FileReader(new File(TicketDaemonTest.jslibsDir(), "ticket.js")), "ticket.js", 1, null);

        GlamConfig glamConfig = new GlamConfig();
        glamConfig.setUrl("http://localhost:" + m_Glam.getPort());
        // The manager gets the same m_Tickets instance but builds its own Interlock access from
        // the session's URL.
        GlamScheduleManager manager = new GlamScheduleManager(m_Tickets, new InterlockConfig(m_Session.getUrl(), "interlock", "interlock"));
        manager.setGlamConfig(glamConfig);
        manager.setTicketUserName("interlock");
        manager.setContext(ctx);
        manager.setScope(scope);
        // ticketSystem is a global object that ticket.js defines; the cast fails if it is missing
        // or not a ScriptableObject.
        manager.setTicketScript((ScriptableObject) scope.get("ticketSystem", scope));
        manager.setSyncLogTimeoutSec(20L);
        // Default mode for these tests; the link-mode test overrides it after this method returns.
        manager.setTicketManageMode(GlamScheduleManager.eTicketManagementMode.ONLY_UPDATE_HISTORY);
        return manager;
    }

    /** Starts the stand-ins with that GLAM data, its {N} times made seconds from the start. */
    private void startAtNextSecond(String glamJson) throws Exception {
        // Rounds up to the next whole second because GLAM times are whole epoch seconds. Example:
        // now 12345678 ms gives 12345 + 1 = 12346 s, so m_Start = 12346000.
        m_Start = (System.currentTimeMillis() / 1000 + 1) * 1000;
        // Only braces holding nothing but an optional minus and digits match, so the JSON object
        // braces stay. Example: with m_Start/1000 = 12346, "{-3600}" becomes 8746 and "{10}"
        // becomes 12356.
        Matcher m = Pattern.compile("\\{(-?\\d+)\\}").matcher(glamJson);
        // StringBuffer, because appendReplacement and appendTail take one here.
        StringBuffer glam = new StringBuffer();
        while (m.find()) {
            // The replacement is only digits and maybe a minus, so appendReplacement finds no $
            // group references in it.
            m.appendReplacement(glam, Long.toString(m_Start / 1000 + Integer.parseInt(m.group(1))));
        }
        File data = File.createTempFile("glam", ".json");
        // appendTail adds the text after the last match before the whole JSON is written.
        Files.write(data.toPath(), m.appendTail(glam).toString().getBytes("UTF-8"));
        start(data, 0);
        // The temporary file is deleted as soon as start returns.
        data.delete();
    }

    @Test
    public void schedulesBecomeTicketsAndLockEventsMoveThem() throws Exception {
        startAtNextSecond(GLAM);
        ByteArrayOutputStream hooks = new ByteArrayOutputStream();
        GlamScheduleManager manager = manager(hooks);
        try {
            // Run at about +0: every schedule is still open and no event after the start has
            // happened yet.
            manager.run();

            // No job card: an access ticket, mirrored as ACCESS holding the schedule.
            ITroubleTicket access = footprints("L1", "KH1", "T1");
            assertEquals(ITroubleTicket.eTicketState.BUSY, access.getTicketState());
            Ticket accessMirror = mirror(access.getTicketId());
            assertEquals(Ticket.eTicketType.ACCESS, accessMirror.getType());
            assertEquals(Ticket.eTicketState.PENDING, accessMirror.getState());
            assertEquals("L1", accessMirror.getSchedules().get(0).getApId());
            // Numeric job card found: history on it and an OTHER mirror.
            assertTrue(m_Tickets.findTicket("12345").getTicketDescription().endsWith("\nMary,Jones has been assigned to 350002 Kloof ML2"));
            assertEquals(Ticket.eTicketType.OTHER, mirror("12345").getType());
            // Unknown job card: an access ticket noting it.
            ITroubleTicket unknownCard = footprints("L2", "KH3", "T3");
            assertTrue(unknownCard.getTicketDescription().endsWith("Requesting access to site.\nJob card: 99999"));
            assertEquals(Ticket.eTicketType.ACCESS, mirror(unknownCard.getTicketId()).getType());
            // Known to Interlock: retrieved, not ticketed again.
            assertFalse(m_Tickets.findTicket("777").getTicketDescription().contains("assigned"));

            // Second run, after L1's and L4's events at +5 and after T4 ended at +5.
            at(6);
            manager.run();
            access = footprints("L1", "KH1", "T1");
            assertTrue(access.getTicketDescription().endsWith("\n350001 Hillcrest HH1, has been opened."));
            assertEquals(ITroubleTicket.eTicketState.OPEN, access.getTicketState());
            assertEquals(Ticket.eTicketState.OPEN, mirror(access.getTicketId()).getState());
            assertTrue(m_Tickets.findTicket("777").getTicketDescription().endsWith("\n350004 Pinetown gate, has been opened."));

            // Third run, after L1's event at +7; T4 has now been seen lapsed by both the +6 and
            // the +8 runs.
            at(8);
            manager.run();
            assertTrue(footprints("L1", "KH1", "T1").getTicketDescription().endsWith("opened.\n350001 Hillcrest HH1, has been closed."));
            // T4 lapsed on an open lock that GLAM flags unsafe: noted once over two runs.
            assertEquals(1, count(footprints("L3", "KH1", "T4").getTicketDescription(), "John,Smith unsafe lock: 350003 Westville DB1"));

            // Fourth run, after T1 and T3 ended at +10; T2 and T5 run to +3600.
            at(11);
            manager.run();
            // T1 and T3 lapsed on closed locks: complete, access tickets closed; L1 dropped, L2 kept for T2.
            access = footprints("L1", "KH1", "T1");
            assertTrue(access.getTicketDescription().endsWith("closed.\n350001 Hillcrest HH1 complete."));
            assertEquals(ITroubleTicket.eTicketState.CLOSED, access.getTicketState());
            unknownCard = footprints("L2", "KH3", "T3");
            assertTrue(unknownCard.getTicketDescription().endsWith("\n350002 Kloof ML2 complete."));
            assertEquals(ITroubleTicket.eTicketState.CLOSED, unknownCard.getTicketState());
            String out = hooks.toString("UTF-8");
            // One "run ended" line per run: four runs, four lines. L2 is announced once even
            // though it has two schedules and was seen in every run.
            assertEquals(4, count(out, "ticketSystem: schedule run ended"));
            assertEquals(1, count(out, "ticketSystem: monitoring 350002 Kloof ML2"));
            assertTrue(out.contains("ticketSystem: no longer monitoring 350001 Hillcrest HH1"));
            // L2 stays monitored because T2 on it is still open.
            assertFalse(out.contains("no longer monitoring 350002"));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void linkModeWritesLockEventsToAccessTicketWithoutMirror() throws Exception {
        // T2 has a job card, so no trouble ticket: its events and its expiry on the closed lock
        // come first and get no ticket work. KH1's event at +3 is older than T2's last one.
        startAtNextSecond("{\"keyholders\": [{\"keyholderId\": \"KH1\", \"firstName\": \"John\", \"lastName\": \"Smith\"},"
                + "{\"keyholderId\": \"KH2\", \"firstName\": \"Mary\", \"lastName\": \"Jones\"}],"
                + "\"locks\": [{\"lockId\": \"L1\", \"description\": \"350001 Hillcrest HH1\", \"lockState\": \"CLOSED\"}],"
                + "\"schedules\": [{\"transId\": \"T2\", \"lockId\": \"L1\", \"objHolderId\": \"KH2\", \"jobCard\": \"4242\", \"tranStart\": {-3600}, \"transEnd\": {4}},"
                + "{\"transId\": \"T1\", \"lockId\": \"L1\", \"objHolderId\": \"KH1\", \"tranStart\": {-3600}, \"transEnd\": {3600}}],"
                + "\"events\": [{\"lockId\": \"L1\", \"objHolderId\": \"KH1\", \"evtType\": 3, \"evtTime\": {-3000}},"
                + "{\"lockId\": \"L1\", \"objHolderId\": \"KH2\", \"evtType\": 2, \"evtTime\": {3}},"
                + "{\"lockId\": \"L1\", \"objHolderId\": \"KH2\", \"evtType\": 3, \"evtTime\": {4}},"
                + "{\"lockId\": \"L1\", \"objHolderId\": \"KH1\", \"evtType\": 2, \"evtTime\": {3}},"
                + "{\"lockId\": \"L1\", \"objHolderId\": \"KH1\", \"evtType\": 2, \"evtTime\": {6}}]}");
        GlamScheduleManager manager = manager(new ByteArrayOutputStream());
        // Set before the first run so every run uses ACCESS_AND_LINK.
        manager.setTicketManageMode(GlamScheduleManager.eTicketManagementMode.ACCESS_AND_LINK);
        try {
            // Runs at about +0, +5 (after T2 ended at +4 and KH2's events at +3 and +4) and +7
            // (after KH1's event at +6).
            manager.run();
            at(5);
            manager.run();
            at(7);
            manager.run();
            ITroubleTicket access = m_Tickets.findTicket("20001");
            assertEquals("Access request to 350001 Hillcrest HH1", access.getTicketSubject());
            assertTrue(access.getTicketDescription().endsWith("\n350001 Hillcrest HH1, has been opened."));
            // Two opened lines, so KH1's +3 event is still written even though it is older than
            // T2's last event.
            assertEquals(2, count(access.getTicketDescription(), "has been opened."));
            // In this mode the access ticket gets no Interlock mirror, unlike ONLY_UPDATE_HISTORY
            // above, where it is mirrored as ACCESS.
            assertNull(mirror("20001"));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void scheduleWithoutTicketIsRetriedNextRun() throws Exception {
        // A server started on port 0 and stopped again only serves to find a free port to reuse
        // below.
        FootprintsStandIn probe = FootprintsStandIn.start(0, new File("stubs/data/footprints.json"));
        int port = probe.getPort();
        probe.stop();
        start(new File("stubs/data/glam.json"), port);
        // Stopped right away, so the first run cannot reach the ticket system and no ticket can be
        // made.
        m_Footprints.stop();
        GlamScheduleManager manager = manager(new ByteArrayOutputStream());
        try {
            manager.run();
            // No ticket means Interlock records no schedule link, so the next run treats the
            // schedule as new.
            assertNull(new TicketService(m_Session).findTicketSchedule("L1", "KH1", "T1"));

            // Restarted on the same port, so m_Tickets's connection works again unchanged; stop()
            // stops this new instance.
            m_Footprints = FootprintsStandIn.start(port, new File("stubs/data/footprints.json"));
            manager.run();
            assertEquals("Access request to 350001 Hillcrest HH1", footprints("L1", "KH1", "T1").getTicketSubject());
        } finally {
            Context.exit();
        }
    }
}
