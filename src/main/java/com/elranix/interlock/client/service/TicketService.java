/*
 * Client-side calls to the ticket REST endpoints. Each method builds a URL from the session's base
 * URL under the ticket path, sends a JSON request through the session's Jersey client, reads the
 * body as a string and parses it into a Result wrapper with the session's mapper. The wrapped
 * value is returned only when the wrapper is non-null and success accepts it; otherwise the method
 * returns null. All methods share the session's URL, client and mapper.
 */
package com.elranix.interlock.client.service;

import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.api.TicketSchedule;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.krest.base.Result;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.type.TypeReference;

public class TicketService extends BaseService {

	public TicketService(InterlockSession session) {
		super(session);
	}
	
	public Ticket findTicketById(Integer id)throws IOException {
		Ticket ticket =null;
		String url = m_Session.getUrl();
		Result<Ticket> result = null;
		// A null id fails here with a NullPointerException when it is unboxed for
		// Integer.toString.
		WebResource webresource = m_Session.getClient().resource(url).path("/ticket").path(Integer.toString(id));
		// An HTTP error status comes back as a Jersey exception, not as null.
		String json = webresource.type("application/json").accept(MediaType.APPLICATION_JSON).get(String.class);
		// The anonymous TypeReference keeps the full generic type, so the mapper builds a Ticket
		// inside the Result instead of a plain map.
		result = m_Session.getMapper().readValue(json, new TypeReference<Result<Ticket>>(){});
		if (result!=null && success(result))
			ticket = result.getResult();
		return ticket;
	}
	public Ticket findTicketBySystemId(String id)throws IOException {
		Ticket ticket =null;
		String url = m_Session.getUrl();
		Result<Ticket> result = null;
		// Jersey joins the path segments with slashes, so an id of "A1" gives a URL ending in
		// ticket/system/id/A1.
		WebResource webresource = m_Session.getClient().resource(url).path("/ticket").path("/system/id/").path(id);
		String json = webresource.type("application/json").accept(MediaType.APPLICATION_JSON).get(String.class);
		result = m_Session.getMapper().readValue(json, new TypeReference<Result<Ticket>>(){});
		if (result!=null && success(result))
			ticket = result.getResult();
		return ticket;
	}
	
	public TicketSchedule findTicketSchedule(String apId,String ohId, String transId)throws IOException {
		TicketSchedule schedule =null;
		String url = m_Session.getUrl();
		Result<TicketSchedule> result = null;
		// The three ids become consecutive segments, in the order
		// ticket/schedule/apId/ohId/transId.
		WebResource webresource = m_Session.getClient().resource(url).path("/ticket").path("/schedule").path("/").path(apId).path("/").path(ohId).path("/").path(transId);
		String json = webresource.type("application/json").accept(MediaType.APPLICATION_JSON).get(String.class);
		result = m_Session.getMapper().readValue(json, new TypeReference<Result<TicketSchedule>>(){});
		if (result!=null && success(result))
			schedule = result.getResult();
		return schedule;
	}
	public Ticket addTicket(Ticket ticket)throws IOException {
		Ticket addResult = null;
		String url = m_Session.getUrl();
		Result<Ticket> result = null;
		WebResource webresource = m_Session.getClient().resource(url).path("/ticket").path("/");
		// The ticket is sent as the JSON request body of a POST.
		String json = webresource.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).post(String.class, ticket);
		result = m_Session.getMapper().readValue(json, new TypeReference<Result<Ticket>>(){});
		if (result!=null && success(result))
			addResult = result.getResult();
		return addResult;
	}
	public Ticket updateTicket(Ticket ticket)throws IOException {
		Ticket updateResult = null;
		String url = m_Session.getUrl();
		Result<Ticket> result = null;
		WebResource webresource = m_Session.getClient().resource(url).path("/ticket").path("/");
		// This uses the same URL as addTicket but sends a PUT, so the ticket to update is
		// identified only by the body.
		String json = webresource.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).put(String.class, ticket);
		result = m_Session.getMapper().readValue(json, new TypeReference<Result<Ticket>>(){});
		if (result!=null && success(result))
			updateResult = result.getResult();
		return updateResult;
	}

}
