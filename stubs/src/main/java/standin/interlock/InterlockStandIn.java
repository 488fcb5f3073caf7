/* Stand-in for the Interlock REST server (the /request, /reqsched, /sms, /ticket and /user routes the Interlock REST client calls), in memory. */
package standin.interlock;

import com.elranix.interlock.api.AccessRequest;
import com.elranix.interlock.api.ISharedEnums;
import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.api.TicketSchedule;
import com.elranix.interlock.api.User;
import com.elranix.interlock.sms.core.IReceiveSms;
import com.elranix.interlock.sms.core.SmsPortal;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.krest.base.ServiceResult;
import com.elranix.krest.base.StatusCode;
import com.elranix.krest.manager.validator.EntityNotFoundError;
import com.elranix.krest.manager.validator.ServiceErrorList;
import com.elranix.krest.manager.validator.ValidationError;
import com.sun.net.httpserver.HttpExchange;
import standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.type.TypeReference;

/**
 * Answers the Interlock REST routes on localhost:port, with the krest Result shapes, in the
 * codehaus Jackson mapping InterlockSession reads. Every answer is HTTP 200 with the outcome in
 * resultCode (404 for an unknown id). Starting data comes from a JSON file with the lists "users",
 * "accessRequests", "requestSchedules" and "tickets" (API types) and the SMS provider login
 * "smsProvider": {"username", "password"}; any value "now", "now+N" or "now-N" is replaced by
 * epoch seconds relative to the start.
 */
public class InterlockStandIn extends StandInServer {

    private static final Pattern NOW = Pattern.compile("now([+-]\\d+)?");

    private final ObjectMapper m_Mapper = new ObjectMapper();
    private final Map<Integer, AccessRequest> m_Requests = new LinkedHashMap<Integer, AccessRequest>();
    private final Map<Integer, RequestSchedule> m_ReqScheds = new LinkedHashMap<Integer, RequestSchedule>();
    /** Tickets stored flat: parent, children and schedules are kept apart and joined on reading. */
    private final Map<Integer, Ticket> m_Tickets = new LinkedHashMap<Integer, Ticket>();
    private final Map<Integer, Integer> m_TicketParent = new HashMap<Integer, Integer>();
    /** Ticket schedules by their key apId|ohId|transactionId. */
    private final Map<String, TicketSchedule> m_TicketScheds = new LinkedHashMap<String, TicketSchedule>();
    private final Map<String, User> m_Users = new LinkedHashMap<String, User>();
    private final List<String> m_SentSms = new ArrayList<String>();
    private SmsPortal m_SmsPortal;
    private final List<String> m_SmsReplies = new ArrayList<String>();
    private BigInteger m_SmsLastId = BigInteger.ZERO;
    private int m_NextTicketId = 1;

    private InterlockStandIn(int port, File data) throws IOException {
        super(port);
        m_Mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        load(data);
        listen();
        System.out.println("Interlock stand-in on port " + getPort() + ": " + m_Requests.size() + " access requests, "
                + m_ReqScheds.size() + " request schedules, " + m_Tickets.size() + " tickets, " + m_Users.size() + " users");
    }

    public static InterlockStandIn start(int port, File data) throws IOException {
        return new InterlockStandIn(port, data);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: InterlockStandIn port data.json");
            System.exit(1);
        }
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    /** The SMS sent so far, as "userId cell: message". */
    public synchronized List<String> getSentSms() {
        return new ArrayList<String>(m_SentSms);
    }

    /** The SMS replies pulled so far, as "id from: message". */
    public synchronized List<String> getSmsReplies() {
        return new ArrayList<String>(m_SmsReplies);
    }

    private void load(File data) throws IOException {
        JsonNode root = m_Mapper.readTree(data);
        resolveTimes(root, (int) (System.currentTimeMillis() / 1000));
        m_SmsPortal = new SmsPortal(root.path("smsProvider").path("username").getTextValue(),
                root.path("smsProvider").path("password").getTextValue());
        for (User u : list(root, "users", new TypeReference<List<User>>() { })) {
            m_Users.put(u.getUserId(), u);
        }
        for (AccessRequest r : list(root, "accessRequests", new TypeReference<List<AccessRequest>>() { })) {
            m_Requests.put(r.getRequestId(), r);
        }
        for (RequestSchedule r : list(root, "requestSchedules", new TypeReference<List<RequestSchedule>>() { })) {
            m_ReqScheds.put(r.getId(), r);
        }
        for (Ticket t : list(root, "tickets", new TypeReference<List<Ticket>>() { })) {
            m_NextTicketId = Math.max(m_NextTicketId, t.getId() + 1);
            for (TicketSchedule ts : t.getSchedules()) {
                ts.setTicketId(t.getId());
                m_TicketScheds.put(key(ts), ts);
            }
            if (t.getParent() != null) {
                m_TicketParent.put(t.getId(), t.getParent().getId());
            }
            m_Tickets.put(t.getId(), flat(t));
        }
    }

    private <T> List<T> list(JsonNode root, String name, TypeReference<List<T>> type) throws IOException {
        return root.has(name) ? m_Mapper.<List<T>>readValue(root.get(name), type) : new ArrayList<T>();
    }

    private static void resolveTimes(JsonNode node, int now) {
        if (node instanceof ObjectNode) {
            ObjectNode obj = (ObjectNode) node;
            for (Iterator<String> it = obj.getFieldNames(); it.hasNext(); ) {
                String f = it.next();
                Matcher m = NOW.matcher(obj.get(f).asText());
                if (obj.get(f).isTextual() && m.matches()) {
                    obj.put(f, IntNode.valueOf(now + (m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")))));
                } else {
                    resolveTimes(obj.get(f), now);
                }
            }
        } else if (node instanceof ArrayNode) {
            for (JsonNode n : node) {
                resolveTimes(n, now);
            }
        }
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        int http = 200;
        Object reply;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            List<String> seg = new ArrayList<String>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    seg.add(s);
                }
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = route(method, seg, query(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8), body);
            if (reply == null) {
                http = 404;
                reply = new Result<Object>(StatusCode.NOT_FOUND.getStatusCode(), null);
                System.out.println("Interlock: no route " + method + " " + path);
            }
        } catch (IOException | RuntimeException e) {
            http = 400;
            reply = new Result<Object>(StatusCode.BAD_REQUEST.getStatusCode(), null);
            System.out.println("Interlock: bad request " + method + " " + path + ": " + e);
        }
        send(ex, http, "application/json", m_Mapper.writeValueAsBytes(reply));
    }

    private Object route(String method, List<String> seg, Map<String, String> q, String body) throws IOException {
        int n = seg.size();
        String root = n == 0 ? "" : seg.get(0);
        if ("request".equals(root)) {
            if ("GET".equals(method) && n == 1) {
                return findRequests(q);
            }
            if ("PUT".equals(method) && seg.equals(Arrays.asList("request", "state", "processed"))) {
                return updateRequestState(m_Mapper.<List<AccessRequest>>readValue(body, new TypeReference<List<AccessRequest>>() { }));
            }
        } else if ("reqsched".equals(root)) {
            if ("GET".equals(method) && n == 1) {
                return findRequestSchedules(q);
            }
            if ("POST".equals(method) && n == 1) {
                return addRequestSchedules(m_Mapper.<List<RequestSchedule>>readValue(body, new TypeReference<List<RequestSchedule>>() { }));
            }
            if ("PUT".equals(method) && n == 1) {
                return updateHandled(m_Mapper.readValue(body, RequestSchedule.class));
            }
            if ("DELETE".equals(method) && n == 2) {
                return deleteRequestSchedule(Integer.valueOf(seg.get(1)));
            }
        } else if ("sms".equals(root)) {
            if ("GET".equals(method) && n == 2 && "replies".equals(seg.get(1))) {
                return syncSmsReplies();
            }
            if ("POST".equals(method) && n == 5 && seg.subList(1, 4).equals(Arrays.asList("send", "to", "user"))) {
                return smsUser(seg.get(4), body);
            }
        } else if ("ticket".equals(root)) {
            if ("GET".equals(method) && n == 2) {
                return found(m_Tickets.get(Integer.valueOf(seg.get(1))));
            }
            if ("GET".equals(method) && n == 4 && "system".equals(seg.get(1)) && "id".equals(seg.get(2))) {
                return found(bySystemId(seg.get(3)));
            }
            if ("GET".equals(method) && n == 5 && "schedule".equals(seg.get(1))) {
                TicketSchedule ts = m_TicketScheds.get(seg.get(2) + "|" + seg.get(3) + "|" + seg.get(4));
                return new Result<TicketSchedule>(code(ts), ts);
            }
            if ("POST".equals(method) && n == 1) {
                return addTicket(m_Mapper.readValue(body, Ticket.class));
            }
            if ("PUT".equals(method) && n == 1) {
                return updateTicket(m_Mapper.readValue(body, Ticket.class));
            }
        } else if ("user".equals(root)) {
            if ("GET".equals(method) && n == 2) {
                User u = m_Users.get(seg.get(1));
                return new Result<User>(code(u), u);
            }
        }
        return null;
    }

    private Result<PaginationList<AccessRequest>> findRequests(Map<String, String> q) {
        ISharedEnums.eProcessState state = null;
        for (ISharedEnums.eProcessState s : ISharedEnums.eProcessState.values()) {
            if (s.name().equals(q.get("reqState"))) {
                state = s;
            }
        }
        List<AccessRequest> all = new ArrayList<AccessRequest>();
        for (AccessRequest r : m_Requests.values()) {
            if (state == null || state == r.getReqState()) {
                all.add(r);
            }
        }
        return new Result<PaginationList<AccessRequest>>(StatusCode.OK.getStatusCode(), page(all, q));
    }

    /** Entries without id or state, and unknown ids, become errors; the rest change state. */
    private ServiceResult<List<AccessRequest>, ServiceErrorList> updateRequestState(List<AccessRequest> requests) {
        ServiceErrorList errors = new ServiceErrorList();
        List<AccessRequest> updated = new ArrayList<AccessRequest>();
        for (AccessRequest r : requests) {
            AccessRequest stored = r.getRequestId() == null ? null : m_Requests.get(r.getRequestId());
            if (r.getRequestId() == null || r.getReqState() == null) {
                errors.add(required(r.getRequestId() == null ? "requestId" : "reqState"));
            } else if (stored == null) {
                errors.add(new EntityNotFoundError("requestId", r.getRequestId().toString()));
            } else {
                System.out.println("Interlock: access request " + r.getRequestId() + " " + stored.getReqState() + " -> " + r.getReqState());
                stored.setReqState(r.getReqState());
                updated.add(stored);
            }
        }
        return new ServiceResult<List<AccessRequest>, ServiceErrorList>(
                updated.isEmpty() ? StatusCode.BAD_REQUEST.getStatusCode() : StatusCode.OK.getStatusCode(), updated, errors);
    }

    /**
     * A schedule matches when its start or end lies in the window start..end, or it spans the
     * window; without both bounds the window is the current day.
     */
    private Result<PaginationList<RequestSchedule>> findRequestSchedules(Map<String, String> q) {
        long from;
        long to;
        if (q.get("start") != null && q.get("end") != null) {
            from = Long.parseLong(q.get("start"));
            to = Long.parseLong(q.get("end"));
        } else {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            from = c.getTimeInMillis() / 1000;
            to = from + 24 * 3600 - 1;
        }
        List<RequestSchedule> all = new ArrayList<RequestSchedule>();
        for (RequestSchedule r : m_ReqScheds.values()) {
            if (r.getStart() == null || r.getEnd() == null) {
                continue;
            }
            long s = r.getStart();
            long e = r.getEnd();
            if ((s >= from && s <= to) || (e >= from && e <= to) || (s <= from && e >= to)) {
                all.add(r);
            }
        }
        return new Result<PaginationList<RequestSchedule>>(StatusCode.OK.getStatusCode(), page(all, q));
    }

    private ServiceResult<List<RequestSchedule>, ServiceErrorList> addRequestSchedules(List<RequestSchedule> schedules) {
        ServiceErrorList errors = new ServiceErrorList();
        List<RequestSchedule> added = new ArrayList<RequestSchedule>();
        for (RequestSchedule r : schedules) {
            if (r.getId() == null) {
                errors.add(required("id"));
                continue;
            }
            r.setDeclined(false);
            r.setHandled(false);
            m_ReqScheds.put(r.getId(), r);
            added.add(r);
            System.out.println("Interlock: added request schedule " + r.getId() + " user " + r.getUserId()
                    + " lock " + r.getApId() + " " + r.getStart() + ".." + r.getEnd());
        }
        return new ServiceResult<List<RequestSchedule>, ServiceErrorList>(
                added.isEmpty() ? StatusCode.BAD_REQUEST.getStatusCode() : StatusCode.CREATED.getStatusCode(), added, errors);
    }

    private ServiceResult<RequestSchedule, ServiceErrorList> updateHandled(RequestSchedule schedule) {
        ServiceErrorList errors = new ServiceErrorList();
        RequestSchedule stored = schedule.getId() == null ? null : m_ReqScheds.get(schedule.getId());
        if (stored == null) {
            errors.add(new EntityNotFoundError("id", String.valueOf(schedule.getId())));
        } else {
            stored.setHandled(true);
            System.out.println("Interlock: request schedule " + stored.getId() + " marked handled");
        }
        return new ServiceResult<RequestSchedule, ServiceErrorList>(code(stored), stored, errors);
    }

    private Result<RequestSchedule> deleteRequestSchedule(Integer id) {
        RequestSchedule removed = m_ReqScheds.remove(id);
        if (removed != null) {
            System.out.println("Interlock: deleted request schedule " + id);
        }
        return new Result<RequestSchedule>(code(removed), removed);
    }

    /** Pulls the replies after the last id held through SmsPortal (at sms.portal.url); FALSE when it could not. */
    private Result<Boolean> syncSmsReplies() {
        List<IReceiveSms> replies = m_SmsPortal.getMessages(m_SmsLastId);
        if (replies == null) {
            System.out.println("Interlock: SMS replies not synced, provider not reached");
            return new Result<Boolean>(StatusCode.ERROR.getStatusCode(), Boolean.FALSE);
        }
        for (IReceiveSms r : replies) {
            String reply = r.getMessageId() + " " + r.getMessageFrom() + ": " + r.getMessageBody();
            m_SmsReplies.add(reply);
            m_SmsLastId = m_SmsLastId.max(r.getMessageId());
            System.out.println("Interlock: SMS reply " + reply);
        }
        System.out.println("Interlock: SMS replies synced, " + replies.size() + " new, last id " + m_SmsLastId);
        return new Result<Boolean>(StatusCode.OK.getStatusCode(), Boolean.TRUE);
    }

    /** The body is the message text, sent raw or as a JSON string. */
    private Result<Boolean> smsUser(String userId, String body) throws IOException {
        String message = body.startsWith("\"") ? m_Mapper.readValue(body, String.class) : body;
        User u = m_Users.get(userId);
        if (u == null || u.getContactCell() == null || u.getContactCell().isEmpty()) {
            System.out.println("Interlock: SMS to " + userId + " not sent (" + (u == null ? "unknown user" : "no cell number") + ")");
            return new Result<Boolean>(u == null ? StatusCode.NOT_FOUND.getStatusCode() : StatusCode.BAD_REQUEST.getStatusCode(), Boolean.FALSE);
        }
        m_SentSms.add(userId + " " + u.getContactCell() + ": " + message);
        System.out.println("Interlock: SMS to " + userId + " (" + u.getContactCell() + "): " + message);
        return new Result<Boolean>(StatusCode.OK.getStatusCode(), Boolean.TRUE);
    }

    /**
     * The parent is stored first, then the ticket itself; each is new, or matched by its system id
     * (only its parent link changes then). The given schedules are saved against the ticket.
     */
    private Result<Ticket> addTicket(Ticket ticket) {
        ServiceErrorList errors = new ServiceErrorList();
        Ticket parent = ticket.getParent() == null ? null : storeTicket(ticket.getParent(), null, errors);
        Ticket added = storeTicket(ticket, parent, errors);
        return new Result<Ticket>(added == null ? StatusCode.BAD_REQUEST.getStatusCode() : StatusCode.CREATED.getStatusCode(),
                added == null ? null : view(added));
    }

    private Ticket storeTicket(Ticket ticket, Ticket parent, ServiceErrorList errors) {
        if (ticket.getSystemId() == null || ticket.getSystemId().isEmpty()) {
            errors.add(required("systemId"));
            System.out.println("Interlock: ticket without system id not added");
            return null;
        }
        Ticket stored = bySystemId(ticket.getSystemId());
        if (stored == null) {
            stored = flat(ticket);
            stored.setId(m_NextTicketId++);
            if (stored.getCreatedOn() == null) {
                stored.setCreatedOn(new Date());
            }
            m_Tickets.put(stored.getId(), stored);
            System.out.println("Interlock: added ticket " + stored.getId() + " system id " + stored.getSystemId()
                    + " \"" + stored.getSubject() + "\" " + stored.getState() + " " + stored.getType());
        }
        if (parent != null) {
            m_TicketParent.put(stored.getId(), parent.getId());
            System.out.println("Interlock: ticket " + stored.getId() + " parent " + parent.getId());
        }
        if (ticket.getSchedules() != null) {
            for (TicketSchedule ts : ticket.getSchedules()) {
                ts.setTicketId(stored.getId());
                if (m_TicketScheds.put(key(ts), ts) == null) {
                    System.out.println("Interlock: ticket " + stored.getId() + " schedule " + key(ts) + " job card " + ts.getJobCard());
                }
            }
        }
        return stored;
    }

    /** Changes the state and priority of the ticket with that id. */
    private ServiceResult<Ticket, ServiceErrorList> updateTicket(Ticket ticket) {
        ServiceErrorList errors = new ServiceErrorList();
        Ticket stored = ticket.getId() == null ? null : m_Tickets.get(ticket.getId());
        if (ticket.getId() == null) {
            errors.add(required("id"));
        } else if (stored == null) {
            errors.add(new EntityNotFoundError("ticket"));
        } else {
            System.out.println("Interlock: ticket " + stored.getId() + " state " + stored.getState() + " -> " + ticket.getState()
                    + ", priority " + stored.getPriority() + " -> " + ticket.getPriority());
            stored.setState(ticket.getState());
            stored.setPriority(ticket.getPriority());
            stored.setUpdatedOn(new Date());
        }
        return new ServiceResult<Ticket, ServiceErrorList>(stored == null ? StatusCode.BAD_REQUEST.getStatusCode()
                : StatusCode.OK.getStatusCode(), stored == null ? null : view(stored), errors);
    }

    private Result<Ticket> found(Ticket t) {
        return new Result<Ticket>(code(t), t == null ? null : view(t));
    }

    private Ticket bySystemId(String systemId) {
        for (Ticket t : m_Tickets.values()) {
            if (systemId.equals(t.getSystemId())) {
                return t;
            }
        }
        return null;
    }

    /** A copy of the stored ticket with its schedules, its parent and its children (one level). */
    private Ticket view(Ticket t) {
        Ticket v = withSchedules(t);
        Integer parentId = m_TicketParent.get(t.getId());
        if (parentId != null && m_Tickets.containsKey(parentId)) {
            v.setParent(withSchedules(m_Tickets.get(parentId)));
        }
        List<Ticket> children = new ArrayList<Ticket>();
        for (Map.Entry<Integer, Integer> e : m_TicketParent.entrySet()) {
            if (e.getValue().equals(t.getId()) && m_Tickets.containsKey(e.getKey())) {
                children.add(withSchedules(m_Tickets.get(e.getKey())));
            }
        }
        v.setChildren(children);
        return v;
    }

    private Ticket withSchedules(Ticket t) {
        Ticket v = flat(t);
        for (TicketSchedule ts : m_TicketScheds.values()) {
            if (t.getId().equals(ts.getTicketId())) {
                v.getSchedules().add(ts);
            }
        }
        return v;
    }

    /** A copy of the ticket's own fields, without parent, children or schedules. */
    private Ticket flat(Ticket t) {
        Ticket c = m_Mapper.convertValue(t, Ticket.class);
        c.setParent(null);
        c.setChildren(null);
        c.setSchedules(new ArrayList<TicketSchedule>());
        return c;
    }

    private static String key(TicketSchedule ts) {
        return ts.getApId() + "|" + ts.getOhId() + "|" + ts.getTransactionId();
    }

    private static int code(Object found) {
        return found == null ? StatusCode.NOT_FOUND.getStatusCode() : StatusCode.OK.getStatusCode();
    }

    private static ValidationError required(String field) {
        ValidationError ve = new ValidationError();
        ve.setIsRequired(true);
        ve.setFieldName(field);
        return ve;
    }

    private static <T> PaginationList<T> page(List<T> all, Map<String, String> q) {
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : all.size();
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = Math.min(from + Math.max(limit, 0), all.size());
        return new PaginationList<T>(all.size(), new ArrayList<T>(all.subList(from, to)));
    }
}
