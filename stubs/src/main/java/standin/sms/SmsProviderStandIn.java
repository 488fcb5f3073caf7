// Stand-in for the SMS provider's HTTP API used by SmsPortal (Type=sendparam, Type=repliesparam), on localhost.
package standin.sms;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer;

/**
 * Keeps each sent message as a reply from its number, after the replies of the data file;
 * repliesparam answers the replies with a reply id above the given id.
 * Data file: {"replies":[{"replyid":1,"numfrom":"...","receiveddata":"...","received":"dd/MMM/yyyy HH:mm:ss"}]}
 */
public class SmsProviderStandIn extends StandInServer {
	private final List<Map<String, Object>> m_replies = new ArrayList<Map<String, Object>>();
	private long m_lastReplyId;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8084;
		SmsProviderStandIn standIn = start(port, args.length > 1 ? args[1] : null);
		System.out.println("SMS provider stand-in on http://localhost:" + standIn.getPort() + "/");
	}

	@SuppressWarnings("unchecked")
	public static SmsProviderStandIn start(int port, String dataFile) throws IOException {
		SmsProviderStandIn standIn = new SmsProviderStandIn(port);
		if (dataFile != null) {
			Map<String, Object> data = new ObjectMapper().readValue(new File(dataFile), Map.class);
			for (Map<String, Object> reply : (List<Map<String, Object>>) data.get("replies")) {
				standIn.m_replies.add(reply);
				standIn.m_lastReplyId = Math.max(standIn.m_lastReplyId, ((Number) reply.get("replyid")).longValue());
			}
		}
		standIn.listen();
		return standIn;
	}

	private SmsProviderStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	protected synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = query(ex.getRequestURI().getRawQuery(), StandardCharsets.ISO_8859_1);
		params.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
		String type = String.valueOf(params.get("Type"));
		StringBuilder xml = new StringBuilder("<api_result>");
		if ("sendparam".equalsIgnoreCase(type) && params.get("numto") != null) {
			String num = params.get("numto");
			String text = params.containsKey("data1") ? params.get("data1") : "";
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("replyid", ++m_lastReplyId);
			reply.put("numfrom", num);
			reply.put("receiveddata", text);
			reply.put("received", new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()));
			m_replies.add(reply);
			System.out.println("SMS to " + num + ": " + text + " (reply id " + m_lastReplyId + ")");
			xml.append("<send_info><eventid>").append(m_lastReplyId).append("</eventid></send_info>");
			xml.append("<call_result><result>True</result></call_result>");
		} else if ("repliesparam".equalsIgnoreCase(type)) {
			long after = params.get("id") == null ? 0 : Long.parseLong(params.get("id").trim());
			for (Map<String, Object> reply : m_replies) {
				if (((Number) reply.get("replyid")).longValue() > after) {
					xml.append("<data>");
					for (String col : new String[] { "replyid", "numfrom", "receiveddata", "received" }) {
						xml.append('<').append(col).append('>').append(escape(reply.get(col))).append("</").append(col).append('>');
					}
					xml.append("</data>");
				}
			}
			xml.append("<call_result><result>True</result></call_result>");
		} else {
			xml.append("<call_result><result>False</result><error>Unknown request</error></call_result>");
		}
		byte[] body = xml.append("</api_result>").toString().getBytes(StandardCharsets.UTF_8);
		send(ex, 200, "text/xml; charset=utf-8", body);
	}

	private static String escape(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
