/* Stand-in for the Footprints SOAP server (MRWebServices search, createIssue, editIssue, linkIssues), in memory. */
package standin.footprints;

import com.sun.net.httpserver.HttpExchange;
import standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers MRWebServices__search, __createIssue, __editIssue and __linkIssues on any path of
 * localhost:port. Issues live in memory, seeded from a JSON file:
 * {"nextId": n, "users": [{"user", "password"}], "issues": [{"mrid", "projectID", "title",
 * "status", "priority", "email", "history": [..]}]}. Without "users" any login is accepted.
 */
public class FootprintsStandIn extends StandInServer {

    private static final String NS_XSI = "http://www.w3.org/1999/XMLSchema-instance";
    private static final Pattern QUERY = Pattern.compile(
            "SELECT\\s+\\*\\s+FROM\\s+MASTER(\\d+)\\s+WHERE\\s+mrID\\s*=\\s*(-?\\d+)\\s*", Pattern.CASE_INSENSITIVE);

    /** One Footprints issue (a row of MASTERn). */
    static class Issue {
        int mrid;
        int projectId;
        String title;
        String status;
        String priority;
        String email;
        List<String> history = new ArrayList<String>();
        List<Integer> links = new ArrayList<Integer>();
    }

    private final Map<Integer, Issue> m_Issues = new LinkedHashMap<Integer, Issue>();
    private final Map<String, String> m_Users = new LinkedHashMap<String, String>();
    private int m_NextId;

    private FootprintsStandIn(int port, File data) throws IOException {
        super(port);
        load(data);
        listen();
        System.out.println("Footprints stand-in on port " + getPort() + ": " + m_Issues.size()
                + " issues, next id " + m_NextId);
    }

    public static FootprintsStandIn start(int port, File data) throws IOException {
        return new FootprintsStandIn(port, data);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: FootprintsStandIn port data.json");
            System.exit(1);
        }
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    private void load(File data) throws IOException {
        JsonNode root = new ObjectMapper().readTree(data);
        int maxId = 0;
        for (JsonNode u : root.path("users")) {
            m_Users.put(u.path("user").getTextValue(), u.path("password").getTextValue());
        }
        for (JsonNode n : root.path("issues")) {
            Issue i = new Issue();
            i.mrid = n.path("mrid").getIntValue();
            i.projectId = n.path("projectID").getIntValue();
            i.title = n.path("title").getTextValue();
            i.status = n.path("status").getTextValue();
            i.priority = n.path("priority").asText();
            i.email = n.path("email").getTextValue();
            for (JsonNode h : n.path("history")) {
                i.history.add(h.getTextValue());
            }
            m_Issues.put(i.mrid, i);
            maxId = Math.max(maxId, i.mrid);
        }
        m_NextId = Math.max(root.path("nextId").getIntValue(), maxId + 1);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        try {
            SOAPMessage req = MessageFactory.newInstance().createMessage(new MimeHeaders(), ex.getRequestBody());
            Element call = firstChild(req.getSOAPBody(), null);
            if (call == null) {
                throw new IllegalArgumentException("Empty SOAP body");
            }
            String user = text(call, "user");
            if (!m_Users.isEmpty() && (user == null || !m_Users.containsKey(user)
                    || !m_Users.get(user).equals(text(call, "password")))) {
                throw new IllegalArgumentException("Invalid user name or password");
            }
            out = answer(call);
        } catch (Exception e) {
            code = 500;
            out = fault(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        send(ex, code, "text/xml; charset=utf-8", out);
    }

    private byte[] answer(Element call) throws SOAPException, IOException {
        String method = call.getLocalName();
        SOAPMessage msg = newMessage();
        SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
        SOAPElement resp = env.getBody().addChildElement(method + "Response", "namesp1", "MRWebServices");
        SOAPElement ret = resp.addChildElement("return");
        Element args = firstChild(call, "args");
        if ("MRWebServices__search".equals(method)) {
            search(env, ret, text(call, "query"));
        } else if ("MRWebServices__createIssue".equals(method)) {
            ret.addAttribute(env.createName("type", "xsi", NS_XSI), "xsd:int");
            ret.addTextNode(Integer.toString(create(required(args, "args"))));
        } else if ("MRWebServices__editIssue".equals(method)) {
            ret.addAttribute(env.createName("type", "xsi", NS_XSI), "xsd:int");
            ret.addTextNode(Integer.toString(edit(required(args, "args"))));
        } else if ("MRWebServices__linkIssues".equals(method)) {
            ret.addAttribute(env.createName("type", "xsi", NS_XSI), "xsd:int");
            ret.addTextNode(Integer.toString(link(required(args, "args"))));
        } else {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        msg.saveChanges();
        return bytes(msg);
    }

    private void search(SOAPEnvelope env, SOAPElement ret, String query) throws SOAPException {
        Matcher m = QUERY.matcher(query == null ? "" : query.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Unsupported query: " + query);
        }
        int project = Integer.parseInt(m.group(1));
        Issue i = m_Issues.get(Integer.parseInt(m.group(2)));
        int count = (i != null && i.projectId == project) ? 1 : 0;
        ret.addAttribute(env.createName("type", "xsi", NS_XSI), "SOAP-ENC:Array");
        ret.addAttribute(env.createName("arrayType", "SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/"),
                "namesp2:SOAPStruct[" + count + "]");
        System.out.println("Footprints: search MASTER" + project + " mrID=" + m.group(2) + " -> " + count + " item(s)");
        if (count == 0) {
            return;
        }
        SOAPElement item = ret.addChildElement("item");
        item.addChildElement("mrid").addTextNode(Integer.toString(i.mrid));
        item.addChildElement("mrtitle").addTextNode(nz(i.title));
        item.addChildElement("mrstatus").addTextNode(nz(i.status));
        item.addChildElement("mrpriority").addTextNode(nz(i.priority));
        item.addChildElement("mrdescription").addTextNode(String.join("\n", i.history));
        if (i.email != null) {
            item.addChildElement("Email__bAddress").addTextNode(i.email);
        }
    }

    private int create(Element args) {
        Issue i = new Issue();
        i.mrid = m_NextId++;
        i.projectId = Integer.parseInt(required(text(args, "projectID"), "projectID"));
        i.title = text(args, "title");
        i.status = text(args, "status") == null ? "Open" : text(args, "status");
        i.priority = text(args, "priorityNumber");
        Element ab = firstChild(args, "abfields");
        i.email = ab == null ? null : text(ab, "Email__bAddress");
        if (text(args, "description") != null) {
            i.history.add(text(args, "description"));
        }
        m_Issues.put(i.mrid, i);
        System.out.println("Footprints: created issue " + i.mrid + " in project " + i.projectId + " \""
                + i.title + "\" status " + i.status + " priority " + i.priority
                + (ab == null ? "" : " user " + text(ab, "User__bID")));
        return i.mrid;
    }

    private int edit(Element args) {
        Issue i = find(args);
        String description = text(args, "description");
        String status = text(args, "status");
        if (description != null) {
            i.history.add(description);
            System.out.println("Footprints: issue " + i.mrid + " history += \"" + description + "\"");
        }
        if (status != null && !status.equals(i.status)) {
            System.out.println("Footprints: issue " + i.mrid + " status " + i.status + " -> " + status);
            i.status = status;
        }
        return i.mrid;
    }

    private int link(Element args) {
        Issue a = find(required(firstChild(args, "issue1"), "issue1"));
        Issue b = find(required(firstChild(args, "issue2"), "issue2"));
        if (!a.links.contains(b.mrid)) {
            a.links.add(b.mrid);
            b.links.add(a.mrid);
        }
        System.out.println("Footprints: linked issues " + a.mrid + " and " + b.mrid + " ("
                + text(args, "linkType") + ")");
        return 1;
    }

    /** The issue named by the mrID (and projectID) children of el; unknown ones are a fault. */
    private Issue find(Element el) {
        String id = required(text(el, "mrID"), "mrID");
        Issue i = id.matches("-?\\d+") ? m_Issues.get(Integer.parseInt(id)) : null;
        String project = text(el, "projectID");
        if (i == null || (project != null && !project.equals(Integer.toString(i.projectId)))) {
            throw new IllegalArgumentException("No issue " + id + " in project " + project);
        }
        return i;
    }

    private static <T> T required(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return value;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** First child element with that local name (any element when name is null). */
    private static Element firstChild(Node parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Text of the named child, null when absent or empty. */
    private static String text(Element parent, String name) {
        Element el = firstChild(parent, name);
        String s = el == null ? null : el.getTextContent();
        return (s == null || s.isEmpty()) ? null : s;
    }

    private static SOAPMessage newMessage() throws SOAPException {
        SOAPMessage msg = MessageFactory.newInstance().createMessage();
        SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
        env.addNamespaceDeclaration("xsi", NS_XSI);
        env.addNamespaceDeclaration("xsd", "http://www.w3.org/1999/XMLSchema");
        env.addNamespaceDeclaration("namesp2", "http://xml.apache.org/xml-soap");
        env.addNamespaceDeclaration("SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
        return msg;
    }

    private static byte[] fault(String reason) throws IOException {
        try {
            SOAPMessage msg = newMessage();
            SOAPBody body = msg.getSOAPBody();
            body.addFault(msg.getSOAPPart().getEnvelope().createName("Server", "SOAP-ENV",
                    "http://schemas.xmlsoap.org/soap/envelope/"), reason);
            msg.saveChanges();
            System.out.println("Footprints: fault \"" + reason + "\"");
            return bytes(msg);
        } catch (SOAPException e) {
            throw new IOException(e);
        }
    }

    private static byte[] bytes(SOAPMessage msg) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            msg.writeTo(bos);
        } catch (SOAPException e) {
            throw new IOException(e);
        }
        return bos.toByteArray();
    }
}
