/*
 * Runs the access request tasks (InterlockRequestManager, RequestMonitorTask, PurgeTask and
 * SmsSyncTask) against GlamStandIn with stubs/data/glam.json and InterlockStandIn with
 * interlock-tasks.json, both on free ports. Each task gets the GLAM config through task() and the
 * Interlock config through its constructor. The results are then read back through the GLAM and
 * Interlock client services on sessions opened in startStandIns. Helpers reduce access requests,
 * request schedules and keyholder keys to strings and lists so one assertion can compare a whole
 * end state. Sessions are closed before the servers stop.
 */
package com.elranix.interlock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elranix.glam.api.Key;
import com.elranix.glam.api.Schedule;
import com.elranix.interlock.api.AccessRequest;
import com.elranix.interlock.api.ISharedEnums;
import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.service.AccessRequestService;
import com.elranix.interlock.client.service.RequestScheduleService;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.sog.client.config.GlamConfig;
import com.elranix.sog.client.service.KeyholderService;
import com.elranix.sog.client.service.ScheduleRequestService;
import com.elranix.sog.client.service.ScheduleService;
import com.elranix.sog.client.session.GlamSession;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.glam.GlamStandIn;
import standin.interlock.InterlockStandIn;
import standin.sms.SmsProviderStandIn;

/**
 * The access request tasks, wired as Main wires them, against the GLAM stand-in with
 * its sample data and the Interlock stand-in with interlock-tasks.json.
 */
public class AccessRequestTasksTest {

    private GlamStandIn m_Glam;
    private InterlockStandIn m_Interlock;
    /**
     * Shared by the tasks and the GLAM session; its URL is set once the port is known and again by
     * the test that restarts the GLAM server.
     */
    private GlamConfig m_GlamConfig = new GlamConfig();
    private InterlockConfig m_InterlockConfig;
    private GlamSession m_GlamSession = new GlamSession();
    private InterlockSession m_InterlockSession = new InterlockSession();

    @Before
    public void startStandIns() throws Exception {
        m_Glam = GlamStandIn.start(0, new File("stubs/data/glam.json"));
        m_Interlock = InterlockStandIn.start(0, new File("src/test/java/com/elranix/interlock/task/interlock-tasks.json"));
        m_GlamConfig.setUrl("http://localhost:" + m_Glam.getPort());
        m_InterlockConfig = new InterlockConfig("http://localhost:" + m_Interlock.getPort(), "interlock", "interlock");
        m_GlamSession.initialize(m_GlamConfig);
        m_InterlockSession.initialize(m_InterlockConfig);
    }

    @After
    public void stopStandIns() {
        m_GlamSession.close();
        m_InterlockSession.close();
        m_Glam.stop();
        m_Interlock.stop();
    }

    /**
     * Generic so the caller keeps the concrete task type and its own setters.
     */
    private <T extends Task> T task(T task) {
        task.setGlamConfig(m_GlamConfig);
        return task;
    }

    /** Interlock's access request ids by state, e.g. {FAULT=[3, 4], PROCESSED=[1]}. */
    private String requestStates() throws Exception {
        // TreeMap sorts the state names, and ids are appended in the order the service returns
        // them, giving strings such as the one above.
        TreeMap<String, List<Integer>> states = new TreeMap<String, List<Integer>>();
        for (AccessRequest r : new AccessRequestService(m_InterlockSession).findAccessRequests(0, 100, null)) {
            states.computeIfAbsent(r.getReqState().name(), k -> new ArrayList<Integer>()).add(r.getRequestId());
        }
        return states.toString();
    }

    private List<RequestSchedule> requestSchedules() throws Exception {
        return new RequestScheduleService(m_InterlockSession).findRequestSchedules(0, 100, null, null);
    }

    private List<String> glamKeys(String keyholderId) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (Key k : new KeyholderService(m_GlamSession).findKeyholderById(keyholderId, true).getAccessObjects()) {
            keys.add(k.getKeyId());
        }
        return keys;
    }

    @Test
    public void requestsBecomeScheduleRequestsOrFault() throws Exception {
        InterlockRequestManager manager = task(new InterlockRequestManager(m_InterlockConfig));
        // Two access requests are processed and five fault, for the reasons listed below.
        manager.run();

        // 3: no end date, 4: unknown keyholder, 5: unknown key, 6: unknown box, 7: GLAM refuses lock L9
        assertEquals("{FAULT=[3, 4, 5, 6, 7], PROCESSED=[1, 2]}", requestStates());
        assertEquals(Arrays.asList("K200"), glamKeys("KH2"));
        assertEquals(Arrays.asList("K300"), glamKeys("KH3"));
        List<String> added = new ArrayList<String>();
        for (RequestSchedule r : requestSchedules()) {
            // Only three of the six records after the run are new, and ids above 6000 pick out
            // those, the ones this run added.
            if (r.getId() > 6000) {
                assertTrue(!r.getDeclined() && !r.getHandled());
                added.add(r.getId() + " " + r.getApId() + " " + r.getUserId() + " " + r.getJobcard());
            }
        }
        // Three pending schedule requests, neither declined nor handled, come from the two
        // processed requests; the last has no jobcard.
        assertEquals(Arrays.asList("6001 L2 KH2 12345", "6002 L4 KH2 12345", "6003 L1 KH3 null"), added);
        assertEquals("L4", new ScheduleRequestService(m_GlamSession).findSupervisorSchedule(6002).getLockId());

        // A second run finds nothing UNHANDLED and changes nothing.
        manager.run();
        // 6 is the three records from the data file plus the three added by the first run.
        assertEquals(6, requestSchedules().size());
    }

    @Test
    public void withoutRequestOnlySchedulesAreCreatedAtOnce() throws Exception {
        InterlockRequestManager manager = task(new InterlockRequestManager(m_InterlockConfig));
        // With this off, the same requests create active schedules on GLAM at once and add no
        // request schedule records, so only the data file's three remain.
        manager.setOnlyRequestSchedules(false);
        manager.run();

        assertEquals("{FAULT=[3, 4, 5, 6, 7], PROCESSED=[1, 2]}", requestStates());
        assertEquals(3, requestSchedules().size());
        List<String> created = new ArrayList<String>();
        // Unix seconds, searching active schedules from now to one hour ahead.
        int now = (int) (System.currentTimeMillis() / 1000);
        for (Schedule s : new ScheduleService(m_GlamSession).findActiveSchedules(100, 0, now, now + 3600, null)) {
            // Keeping only 4-character transaction ids selects the schedules this run created,
            // T100 to T102.
            if (s.getTransId().length() == 4) {
                created.add(s.getTransId() + " " + s.getLockId() + " " + s.getObjHolderId());
            }
        }
        assertEquals(Arrays.asList("T100 L2 KH2", "T101 L4 KH2", "T102 L1 KH3"), created);
    }

    @Test
    public void declinedScheduleIsSmsedOnceAndApprovedOneDeleted() throws Exception {
        // GLAM's sample holds 5001 and 5002 declined and no 5003 (approved).
        RequestMonitorTask monitor = task(new RequestMonitorTask(m_InterlockConfig));
        monitor.run();

        // One SMS to KH1's number lists both declined schedules' locks together.
        assertEquals(Arrays.asList("KH1 +27821234567: 350002 Kloof ML2,350004 Pinetown gate, declined."), m_Interlock.getSentSms());
        List<RequestSchedule> left = requestSchedules();
        // With the approved record gone, the two declined ones remain and both are marked handled.
        assertEquals(2, left.size());
        for (RequestSchedule r : left) {
            assertTrue(r.getId() + " handled", r.getHandled());
        }
        // Both records are already handled, so the second run sends nothing new.
        monitor.run();
        assertEquals(1, m_Interlock.getSentSms().size());
    }

    @Test
    public void declinedScheduleStaysUnhandledWhileItsSmsIsNotSent() throws Exception {
        // KH3 is no Interlock user, so no SMS goes out for its declined request 5001.
        m_Glam.stop();
        // Replaces the GLAM server with one whose only request is 5001, declined and held by KH3.
        File glam = File.createTempFile("glam", ".json");
        Files.write(glam.toPath(), "{\"requests\": [{\"requestId\": 5001, \"objHolderId\": \"KH3\", \"declined\": true}]}".getBytes("UTF-8"));
        m_Glam = GlamStandIn.start(0, glam);
        // The file is deleted straight after start, so the server must read it while starting.
        glam.delete();
        m_GlamConfig.setUrl("http://localhost:" + m_Glam.getPort());
        task(new RequestMonitorTask(m_InterlockConfig)).run();

        RequestSchedule declined = requestSchedules().get(0);
        assertEquals(5001, declined.getId().intValue());
        // Handled stays false, so the next monitor run takes up 5001 again.
        assertFalse(declined.getHandled());
    }

    @Test
    public void purgeDropsStaleRequestsOnGlam() throws Exception {
        task(new PurgeTask(m_InterlockConfig)).run();

        ScheduleRequestService service = new ScheduleRequestService(m_GlamSession);
        // 5004 is removed from GLAM while 5002 is kept.
        assertNull(service.findSupervisorSchedule(5004));
        assertNotNull(service.findSupervisorSchedule(5002));
    }

    @Test
    public void smsSyncPullsEachReplyOnceThroughInterlock() throws Exception {
        SmsProviderStandIn provider = SmsProviderStandIn.start(0, "stubs/data/sms.json");
        // Set before the task is created and cleared in finally, so a failed assertion cannot leak
        // it into other tests.
        System.setProperty("sms.portal.url", "http://localhost:" + provider.getPort() + "/api5/http5.aspx?");
        try {
            new SmsSyncTask(m_InterlockConfig).run();
            List<String> replies = Arrays.asList("1 +27821234567: YES", "2 +27839876543: NO");
            assertEquals(replies, m_Interlock.getSmsReplies());
            new SmsSyncTask(m_InterlockConfig).run();
            // A fresh task instance forwards no reply twice, so the last forwarded reply is
            // tracked outside the task object.
            assertEquals(replies, m_Interlock.getSmsReplies());
        } finally {
            provider.stop();
            System.clearProperty("sms.portal.url");
        }
    }
}
