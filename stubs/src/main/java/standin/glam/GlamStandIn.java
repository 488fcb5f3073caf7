/* Stand-in for the GLAM lock-management server: answers the stubs/ GLAM client's routes, in memory. */
package standin.glam;

import com.elranix.glam.api.EventLogStaticLock;
import com.elranix.glam.api.Key;
import com.elranix.glam.api.Keyholder;
import com.elranix.glam.api.Lock;
import com.elranix.glam.api.Schedule;
import com.elranix.glam.api.SogSystemUser;
import com.elranix.glam.api.SupervisorSchedule;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.krest.base.ServiceResult;
import com.elranix.krest.base.StatusCode;
import com.elranix.krest.base.UserAppRole;
import com.elranix.krest.manager.validator.EntityNotFoundError;
import com.elranix.krest.manager.validator.MultiServiceError;
import com.elranix.krest.manager.validator.MultiServiceErrorList;
import com.elranix.krest.manager.validator.ServiceErrorList;
import com.elranix.krest.manager.validator.ValidationError;
import com.sun.net.httpserver.HttpExchange;
import standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Keyholders, keys, locks, schedules, schedule requests, lock event logs and system users of a
 * GLAM server, seeded from a JSON file (see stubs/data/glam.json). Times
 * in the file are epoch seconds ("tranStart", "transEnd", "evtTime") or minutes from the
 * stand-in's start ("startMin", "endMin", "atMin"). A logged event counts once its time has come;
 * a lock's state follows its latest open (2) or closed (3, 4) event. Every change is printed.
 */
public class GlamStandIn extends StandInServer {

    private static final int EVT_OPENED = 2;
    private static final int EVT_CLOSED = 3;
    private static final int EVT_CLOSED_LATE = 4;

    private final ObjectMapper m_Mapper = new ObjectMapper();
    private final int m_Base = now();
    private final Map<String, Keyholder> m_Keyholders = new LinkedHashMap<String, Keyholder>();
    private final Map<String, Key> m_Keys = new LinkedHashMap<String, Key>();
    private final Map<String, Lock> m_Locks = new LinkedHashMap<String, Lock>();
    private final List<Schedule> m_Schedules = new ArrayList<Schedule>();
    private final Map<Integer, SupervisorSchedule> m_Requests = new LinkedHashMap<Integer, SupervisorSchedule>();
    private final List<EventLogStaticLock> m_Events = new ArrayList<EventLogStaticLock>();
    private final List<SogSystemUser> m_Users = new ArrayList<SogSystemUser>();
    private int m_NextRequestId = 1;
    private int m_NextTransId = 1;

    private GlamStandIn(int port, File data) throws IOException {
        super(port);
        m_Mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        load(data);
        listen();
        System.out.println("GLAM stand-in on port " + getPort() + ": " + m_Keyholders.size() + " keyholders, "
                + m_Keys.size() + " keys, " + m_Locks.size() + " locks, " + m_Schedules.size() + " schedules, "
                + m_Requests.size() + " schedule requests, " + m_Events.size() + " events, " + m_Users.size() + " users");
    }

    public static GlamStandIn start(int port, File data) throws IOException {
        return new GlamStandIn(port, data);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: GlamStandIn port data.json");
            System.exit(1);
        }
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Epoch seconds from the absolute field, else from the minutes-from-start field, else null. */
    private Integer time(JsonNode n, String abs, String rel) {
        if (n.has(abs)) {
            return n.get(abs).getIntValue();
        }
        if (n.has(rel)) {
            return m_Base + (int) Math.round(n.get(rel).getDoubleValue() * 60);
        }
        return null;
    }

    private void load(File data) throws IOException {
        JsonNode root = m_Mapper.readTree(data);
        for (JsonNode n : root.path("keys")) {
            Key k = m_Mapper.treeToValue(n, Key.class);
            m_Keys.put(k.getKeyId(), k);
        }
        for (JsonNode n : root.path("keyholders")) {
            Keyholder kh = new Keyholder();
            kh.setKeyholderId(n.path("keyholderId").getTextValue());
            kh.setFirstName(n.path("firstName").getTextValue());
            kh.setLastName(n.path("lastName").getTextValue());
            kh.setEmail(n.path("email").getTextValue());
            kh.setCellNo(n.path("cellNo").getTextValue());
            for (JsonNode keyId : n.path("keys")) {
                kh.getAccessObjects().add(m_Keys.get(keyId.getTextValue()));
            }
            m_Keyholders.put(kh.getKeyholderId(), kh);
        }
        for (JsonNode n : root.path("locks")) {
            Lock l = m_Mapper.treeToValue(n, Lock.class);
            m_Locks.put(l.getLockId(), l);
        }
        for (JsonNode n : root.path("schedules")) {
            Schedule s = m_Mapper.treeToValue(n, Schedule.class);
            s.setTranStart(time(n, "tranStart", "startMin"));
            s.setTransEnd(time(n, "transEnd", "endMin"));
            m_Schedules.add(s);
        }
        for (JsonNode n : root.path("requests")) {
            SupervisorSchedule r = m_Mapper.treeToValue(n, SupervisorSchedule.class);
            r.setTranStart(time(n, "tranStart", "startMin"));
            r.setTransEnd(time(n, "transEnd", "endMin"));
            m_Requests.put(r.getRequestId(), r);
            m_NextRequestId = Math.max(m_NextRequestId, r.getRequestId() + 1);
        }
        m_NextRequestId = Math.max(m_NextRequestId, root.path("nextRequestId").getIntValue());
        m_NextTransId = Math.max(m_NextTransId, root.path("nextTransId").getIntValue());
        for (JsonNode n : root.path("events")) {
            EventLogStaticLock e = m_Mapper.treeToValue(n, EventLogStaticLock.class);
            e.setEvtTime(time(n, "evtTime", "atMin"));
            m_Events.add(e);
        }
        for (JsonNode n : root.path("users")) {
            SogSystemUser u = m_Mapper.treeToValue(n, SogSystemUser.class);
            for (JsonNode role : n.path("roles")) {
                u.getUserAppRole().add(new UserAppRole(role.getTextValue()));
            }
            m_Users.add(u);
        }
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        Object answer;
        int code = 200;
        try {
            List<String> path = new ArrayList<String>();
            for (String seg : ex.getRequestURI().getPath().split("/")) {
                if (!seg.isEmpty()) {
                    path.add(URLDecoder.decode(seg, "UTF-8"));
                }
            }
            answer = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8), ex);
            if (answer == null) {
                code = 404;
                answer = new Result<Object>(StatusCode.NOT_FOUND.getStatusCode(), "No route " + ex.getRequestMethod()
                        + " " + ex.getRequestURI().getPath());
            }
        } catch (Exception e) {
            code = 500;
            answer = new Result<Object>(StatusCode.ERROR.getStatusCode(), e.toString());
        }
        send(ex, code, "application/json", m_Mapper.writeValueAsBytes(answer));
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    private static <T> Result<PaginationList<T>> page(List<T> all, Map<String, String> q) {
        int offset = Math.min(intParam(q, "offset", 0), all.size());
        int limit = intParam(q, "limit", Integer.MAX_VALUE);
        int to = (int) Math.min((long) offset + limit, all.size());
        return ok(new PaginationList<T>(all.size(), new ArrayList<T>(all.subList(offset, to))));
    }

    private static <T> Result<T> ok(T value) {
        return new Result<T>(StatusCode.OK.getStatusCode(), value);
    }

    private static <T> Result<T> notFound() {
        return new Result<T>(StatusCode.NOT_FOUND.getStatusCode(), null);
    }

    private <T> T body(HttpExchange ex, TypeReference<T> type) throws IOException {
        return m_Mapper.readValue(ex.getRequestBody(), type);
    }

    private Object route(String method, List<String> p, Map<String, String> q, HttpExchange ex) throws IOException {
        String first = p.isEmpty() ? "" : p.get(0);
        int n = p.size();
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if ("lock".equals(first) && n == 1 && get) {
            return findLocks(q);
        } else if ("key".equals(first) && n == 1 && get) {
            return findKeys(q);
        } else if ("key".equals(first) && n == 2 && "assign".equals(p.get(1)) && "PUT".equals(method)) {
            return assignKey(q.get("keyId"), q.get("keyholderId"));
        } else if ("keyholder".equals(first) && n == 2 && get) {
            return findKeyholder(p.get(1), !"false".equals(q.get("keys")));
        } else if ("schedule".equals(first) && n == 1 && get) {
            return findActiveSchedules(q);
        } else if ("schedule".equals(first) && n == 1 && post) {
            return createSchedules(body(ex, new TypeReference<List<Schedule>>() { }));
        } else if ("schedule".equals(first) && n >= 2 && "request".equals(p.get(1))) {
            if (n == 2 && post) {
                return requestSchedules(body(ex, new TypeReference<List<SupervisorSchedule>>() { }));
            } else if (n == 3 && post && "purge".equals(p.get(2))) {
                return purge();
            } else if (n == 3 && get) {
                SupervisorSchedule r = m_Requests.get(Integer.valueOf(p.get(2)));
                return r == null ? notFound() : ok(describe(r));
            }
        } else if ("log".equals(first) && n == 2 && "static".equals(p.get(1)) && get) {
            return findEvents(q);
        } else if ("user".equals(first) && n == 1 && get) {
            List<SogSystemUser> found = new ArrayList<SogSystemUser>();
            for (SogSystemUser u : m_Users) {
                if (q.get("userName") == null || q.get("userName").equals(u.getUserName())) {
                    found.add(u);
                }
            }
            return page(found, q);
        }
        return null;
    }

    /** The lock with its state as its latest event that has come to pass shows it. */
    private Lock lock(String lockId) {
        Lock l = m_Locks.get(lockId);
        if (l != null) {
            int latest = Integer.MIN_VALUE;
            int now = now();
            for (EventLogStaticLock e : m_Events) {
                if (lockId.equals(e.getLockId()) && e.getEvtTime() <= now && e.getEvtTime() >= latest
                        && (e.getEvtType() == EVT_OPENED || e.getEvtType() == EVT_CLOSED || e.getEvtType() == EVT_CLOSED_LATE)) {
                    latest = e.getEvtTime();
                    l.setLockState(e.getEvtType() == EVT_OPENED ? Lock.eLockState.OPEN : Lock.eLockState.CLOSED);
                }
            }
        }
        return l;
    }

    private Result<PaginationList<Lock>> findLocks(Map<String, String> q) {
        List<Lock> found = new ArrayList<Lock>();
        for (String lockId : m_Locks.keySet()) {
            if (q.get("lockId") == null || q.get("lockId").equals(lockId)) {
                found.add(lock(lockId));
            }
        }
        return page(found, q);
    }

    private Result<PaginationList<Key>> findKeys(Map<String, String> q) {
        List<Key> found = new ArrayList<Key>();
        for (Key k : m_Keys.values()) {
            if ((q.get("keyId") == null || q.get("keyId").equals(k.getKeyId()))
                    && (q.get("boxNo") == null || q.get("boxNo").equals(k.getBoxNo()))) {
                found.add(k);
            }
        }
        return page(found, q);
    }

    private Result<Boolean> assignKey(String keyId, String keyholderId) {
        Key k = m_Keys.get(keyId);
        Keyholder kh = m_Keyholders.get(keyholderId);
        if (k == null || kh == null) {
            return new Result<Boolean>(StatusCode.NOT_FOUND.getStatusCode(), false);
        }
        if (!kh.getAccessObjects().contains(k)) {
            kh.getAccessObjects().add(k);
            System.out.println("GLAM: key " + keyId + " assigned to keyholder " + keyholderId);
        }
        return ok(true);
    }

    private Result<Keyholder> findKeyholder(String id, boolean withKeys) {
        Keyholder kh = m_Keyholders.get(id);
        if (kh == null) {
            return notFound();
        }
        Keyholder copy = new Keyholder();
        copy.setKeyholderId(kh.getKeyholderId());
        copy.setFirstName(kh.getFirstName());
        copy.setLastName(kh.getLastName());
        copy.setEmail(kh.getEmail());
        copy.setCellNo(kh.getCellNo());
        if (withKeys) {
            copy.getAccessObjects().addAll(kh.getAccessObjects());
        }
        return ok(copy);
    }

    /** Fills in the lock's and the holder's details, as GLAM lists a schedule. */
    private <S extends Schedule> S describe(S s) {
        Lock l = lock(s.getLockId());
        if (l != null) {
            s.setLockDescription(l.getDescription());
            s.setLockRfId(l.getRfId());
            s.setLockState(l.getLockState());
        }
        Keyholder kh = m_Keyholders.get(s.getObjHolderId());
        s.setObjHolderFullName(kh == null ? s.getObjHolderId() : kh.getFirstName() + " " + kh.getLastName());
        if (s instanceof SupervisorSchedule && ((SupervisorSchedule) s).getDescription() == null) {
            ((SupervisorSchedule) s).setDescription(s.getLockDescription());
        }
        return s;
    }

    /** Schedules whose window meets [start, end], earliest first. */
    private Result<PaginationList<Schedule>> findActiveSchedules(Map<String, String> q) {
        int start = intParam(q, "start", now());
        int end = intParam(q, "end", start);
        List<Schedule> found = new ArrayList<Schedule>();
        for (Schedule s : m_Schedules) {
            if (s.getTranStart() <= end && s.getTransEnd() >= start
                    && (q.get("lockId") == null || q.get("lockId").equals(s.getLockId()))) {
                found.add(describe(s));
            }
        }
        found.sort(Comparator.comparing(Schedule::getTranStart));
        return page(found, q);
    }

    /** The errors GLAM finds in a schedule or request: unknown lock or holder, missing or reversed times. */
    private ServiceErrorList validate(Schedule s) {
        ServiceErrorList errors = new ServiceErrorList();
        if (s.getLockId() == null || !m_Locks.containsKey(s.getLockId())) {
            errors.add(new EntityNotFoundError("lockId", s.getLockId()));
        }
        if (s.getObjHolderId() == null || !m_Keyholders.containsKey(s.getObjHolderId())) {
            errors.add(new EntityNotFoundError("objHolderId", s.getObjHolderId()));
        }
        for (String field : Arrays.asList("tranStart", "transEnd")) {
            if (("tranStart".equals(field) ? s.getTranStart() : s.getTransEnd()) == null) {
                ValidationError v = new ValidationError();
                v.setFieldName(field);
                v.setIsRequired(true);
                errors.add(v);
            }
        }
        if (s.getTranStart() != null && s.getTransEnd() != null && s.getTransEnd() <= s.getTranStart()) {
            ValidationError v = new ValidationError();
            v.setFieldName("transEnd");
            errors.add(v);
        }
        return errors;
    }

    private String newTransId() {
        return "T" + m_NextTransId++;
    }

    private ServiceResult<List<Schedule>, MultiServiceErrorList<Schedule>> createSchedules(List<Schedule> schedules) {
        List<Schedule> created = new ArrayList<Schedule>();
        MultiServiceErrorList<Schedule> errors = new MultiServiceErrorList<Schedule>();
        for (Schedule s : schedules) {
            ServiceErrorList errs = validate(s);
            if (!errs.getServiceErrorList().isEmpty()) {
                errors.getMultiErrors().add(new MultiServiceError<Schedule>(s, errs));
                System.out.println("GLAM: schedule refused for lock " + s.getLockId() + ", holder " + s.getObjHolderId()
                        + ": " + errs.getServiceErrorList());
                continue;
            }
            s.setTransId(newTransId());
            m_Schedules.add(s);
            created.add(describe(s));
            System.out.println("GLAM: schedule " + s.getTransId() + " created: lock " + s.getLockId() + ", holder "
                    + s.getObjHolderId() + ", job card " + s.getJobCard() + ", " + s.getTranStart() + "-" + s.getTransEnd());
        }
        int code = errors.getMultiErrors().isEmpty() ? StatusCode.CREATED.getStatusCode() : StatusCode.BAD_REQUEST.getStatusCode();
        return new ServiceResult<List<Schedule>, MultiServiceErrorList<Schedule>>(code, created, errors);
    }

    private ServiceResult<List<SupervisorSchedule>, MultiServiceErrorList<SupervisorSchedule>> requestSchedules(
            List<SupervisorSchedule> requests) {
        List<SupervisorSchedule> stored = new ArrayList<SupervisorSchedule>();
        MultiServiceErrorList<SupervisorSchedule> errors = new MultiServiceErrorList<SupervisorSchedule>();
        for (SupervisorSchedule r : requests) {
            ServiceErrorList errs = validate(r);
            if (!errs.getServiceErrorList().isEmpty()) {
                errors.getMultiErrors().add(new MultiServiceError<SupervisorSchedule>(r, errs));
                System.out.println("GLAM: schedule request refused for lock " + r.getLockId() + ", holder "
                        + r.getObjHolderId() + ": " + errs.getServiceErrorList());
                continue;
            }
            r.setRequestId(m_NextRequestId++);
            r.setDeclined(false);
            m_Requests.put(r.getRequestId(), r);
            stored.add(describe(r));
            System.out.println("GLAM: schedule request " + r.getRequestId() + " stored: lock " + r.getLockId() + ", holder "
                    + r.getObjHolderId() + ", job card " + r.getJobCard() + ", " + r.getTranStart() + "-" + r.getTransEnd());
        }
        int code = errors.getMultiErrors().isEmpty() ? StatusCode.CREATED.getStatusCode() : StatusCode.BAD_REQUEST.getStatusCode();
        return new ServiceResult<List<SupervisorSchedule>, MultiServiceErrorList<SupervisorSchedule>>(code, stored, errors);
    }

    /** Drops the requests whose window has ended. */
    private Result<Integer> purge() {
        int now = now();
        int count = 0;
        for (Iterator<SupervisorSchedule> it = m_Requests.values().iterator(); it.hasNext();) {
            SupervisorSchedule r = it.next();
            if (r.getTransEnd() != null && r.getTransEnd() < now) {
                it.remove();
                count++;
                System.out.println("GLAM: stale schedule request " + r.getRequestId() + " purged (ended " + r.getTransEnd() + ")");
            }
        }
        return ok(count);
    }

    /** Events of a lock (and holder) that have come to pass within [start, end] of the given types, newest first. */
    private Result<PaginationList<EventLogStaticLock>> findEvents(Map<String, String> q) {
        int start = intParam(q, "start", 0);
        int end = Math.min(intParam(q, "end", Integer.MAX_VALUE), now());
        List<String> types = q.get("types") == null ? null : Arrays.asList(q.get("types").split(","));
        List<EventLogStaticLock> found = new ArrayList<EventLogStaticLock>();
        for (EventLogStaticLock e : m_Events) {
            if ((q.get("lockId") == null || q.get("lockId").equals(e.getLockId()))
                    && (q.get("objHolderId") == null || q.get("objHolderId").equals(e.getObjHolderId()))
                    && e.getEvtTime() >= start && e.getEvtTime() <= end
                    && (types == null || types.contains(Integer.toString(e.getEvtType())))) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparing(EventLogStaticLock::getEvtTime).reversed());
        return page(found, q);
    }
}
