/*
 * Adapts the ITicketService contract to a remote SOAP ticketing service that exposes MRWebServices
 * operations. Each remote operation creates a new FootprintSession, initializes it from the shared
 * connection config, builds a request with one of the soap* builders, sends it with call, checks
 * the reply body for a fault, and closes the session in finally. Outgoing tickets are translated
 * by toSOAPTicketStatus and toSOAPPriority. Replies are searched by findFirstTicket or
 * findTicketId, and the fields found are turned back into an ITroubleTicket by toTroubleTicket.
 * Remote failures are logged and become a null or unchanged result instead of an exception, so the
 * connection config must be set before any remote call.
 */
package com.elranix.interlock.ticket.footprints;

import com.elranix.interlock.ticket.core.ITicketService;
import com.elranix.interlock.ticket.core.ITroubleTicket;
import com.elranix.interlock.ticket.core.TroubleTicket;
import com.elranix.interlock.ticket.interlock.client.ConnectionConfig;
import com.elranix.interlock.ticket.interlock.client.FootprintSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.soap.Text;

import org.apache.log4j.Logger;

/**
 * Keeps only the connection config, table prefix and project id between calls. Each remote method
 * builds its own session and SOAP message, so nothing from one request carries into the next.
 */
public class TicketService implements ITicketService {
	private final static Logger logger = Logger.getLogger(TicketService.class);
	/**
	 * Separate logger whose debug level turns on printing of full request and reply messages, and
	 * of element dumps, to standard output. It works independently of the class logger.
	 */
	private final static Logger loggerSOAP = Logger.getLogger("com.elranix.interlock.ticket.footprints.SOAP");
	private static Map<String, ITroubleTicket> STUB_TICKETS = null;
	private static List<String> COLUMNS = null;
	
	static {
		// Runs once at class load: builds one in-memory ticket with an OPEN state, MINOR priority
		// and a creation time of load time.
		HashMap<String, ITroubleTicket> temp = new HashMap<String, ITroubleTicket>();
		ITroubleTicket ticketRef = new TroubleTicket();
		ticketRef.setTicketId("12345");
		ticketRef.setTicketAssigneeEmail("assignee@mail.example");
		ticketRef.setTicketCreated(Calendar.getInstance().getTime());
		ticketRef.setTicketPriority(ITroubleTicket.eTicketPriority.MINOR);
		ticketRef.setTicketState(ITroubleTicket.eTicketState.OPEN);
		// The map key is the same string as the ticket's own id, so a lookup by id returns this
		// entry.
		temp.put("12345", ticketRef);
		STUB_TICKETS = temp;
		
		List<String> tempCols = new ArrayList<String>();
		tempCols.add("mrID");
		tempCols.add("mrPRIORITY");
		tempCols.add("mrTITLE");
		tempCols.add("mrSTATUS");
		tempCols.add("mrDESCRIPTION");
		// Wrapped as unmodifiable, so any later add or remove on COLUMNS throws
		// UnsupportedOperationException.
		COLUMNS = Collections.unmodifiableList(tempCols);
	}
	
	/**
	 * Passed to FootprintSession.initialize by every remote operation, so it must be set through
	 * setConnectionConfig before findTicket, createTicket, updateTicket, linkTickets or
	 * updateTicketHistory is called.
	 */
	private ConnectionConfig m_ConnectionConfig;

	public ConnectionConfig getConnectionConfig() {
		return m_ConnectionConfig;
	}

	public void setConnectionConfig(ConnectionConfig config) {
		m_ConnectionConfig = config;
		// When debug logging is on, the URL and user name are read right away, so a null config
		// throws NullPointerException here; with debug off, a null is stored silently and fails on
		// the first remote call.
		if (logger.isDebugEnabled()) {
			logger.debug(m_ConnectionConfig.getUrl());
			logger.debug(m_ConnectionConfig.getUserName());
		}
	}
	
	/**
	 * Prefix only: getMasterTable appends the project id, so the defaults "MASTER" and 5 give the
	 * table name "MASTER5".
	 */
	private String masterTable = "MASTER";
	/**
	 * Sent as projectID or projectnumber in every request the builders make. A null here is read
	 * as 0 by getProjectId.
	 */
	private Integer projectId = 5;
	
	/**
	 * Numeric status codes written into HelpDeskTicket by fromTroubleTicket. They are separate
	 * from the status strings that the SOAP requests carry.
	 */
	private static final int TICKET_STATE_OPEN = 2;
	private static final int TICKET_STATE_PENDING = 3;
	private static final int TICKET_STATE_RESOLVED = 4;
	private static final int TICKET_STATE_CLOSED = 5;
	
	/**
	 * Status strings exchanged with the remote service. toSOAPTicketStatus writes some of them,
	 * and toTroubleTicket matches replies against them with exact, case-sensitive equals.
	 */
	private static final String STR_TICKET_STATE_OPEN = "Open";
	private static final String STR_TICKET_STATE_PENDING = "Pending";
	private static final String STR_TICKET_STATE_PENDING_CLIENT = "Pending Client Approval";
	private static final String STR_TICKET_STATE_PENDING_CLOSURE = "Pending Closure";
	private static final String STR_TICKET_STATE_RESOLVED = "Resolved";
	private static final String STR_TICKET_STATE_CLOSED = "Closed";
	private static final String STR_TICKET_STATE_ASSIGNED = "Assigned";
	private static final String STR_TICKET_STATE_CANCELLED = "Cancelled";
	private static final String STR_TICKET_STATE_CLEARED = "Cleared";
	private static final String STR_TICKET_STATE_INACTIVE = "Inactive";
	private static final String STR_TICKET_STATE_REQUEST = "Request";
	private static final String STR_TICKET_STATE_PUB_PEN_SOL = "Public Pending Solution";
	private static final String STR_TICKET_STATE_PUB_SOL = "Public Solution";
	private static final String STR_TICKET_STATE_INT_PEN_SOL = "Internal Pending Solution";
	private static final String STR_TICKET_STATE_INT_SOL = "Internal Solution";
	
	/**
	 * Numeric priorities that fromTroubleTicket writes into HelpDeskTicket, running from URGENT 1
	 * to INFORMATION 5.
	 */
	private static final int TICKET_PRIORITY_INFORMATION = 5;
	private static final int TICKET_PRIORITY_NORMAL = 4;
	private static final int TICKET_PRIORITY_MINOR = 3;
	private static final int TICKET_PRIORITY_MAJOR = 2;
	private static final int TICKET_PRIORITY_URGENT = 1;
	
	private static final String STR_TICKET_PRIORITY_LOW = "Low";
	private static final String STR_TICKET_PRIORITY_MEDIUM = "Medium";
	private static final String STR_TICKET_PRIORITY_HIGH = "High";
	private static final String STR_TICKET_PRIORITY_URGENT = "Urgent";
	
	/**
	 * Priority digits as text, running from CRIT "1" to LOW "5". They are sent in priorityNumber
	 * and compared against the mrpriority value of a reply.
	 */
	private static final String STR_FOOTPRINT_PRIORITY_LOW = "5";
	private static final String STR_FOOTPRINT_PRIORITY_MEDIUM = "4";
	private static final String STR_FOOTPRINT_PRIORITY_MINOR = "3";
	private static final String STR_FOOTPRINT_PRIORITY_MAJOR = "2";
	private static final String STR_FOOTPRINT_PRIORITY_CRIT = "1";
	
	/**
	 * Builds the table name for the search query by string concatenation, for example "MASTER" and
	 * project 5 give "MASTER5"; a null project id gives "MASTER0".
	 */
	public String getMasterTable() {
		return masterTable + getProjectId();
	}

	public void setMasterTable(String masterTable) {
		this.masterTable = masterTable;
	}

	/**
	 * Unboxes and reboxes so callers never see null: a null project id becomes 0, which is what
	 * then goes into table names and projectID elements.
	 */
	public Integer getProjectId() {
		return (projectId == null ? 0 : projectId.intValue());
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	
	/**
	 * Maps the ticket state to the status string sent in create and update requests. The state
	 * must be non-null, since switching on a null enum throws NullPointerException.
	 */
	protected String toSOAPTicketStatus(ITroubleTicket ticket) {
		String status = STR_TICKET_STATE_OPEN;
		
		switch (ticket.getTicketState()) {
		case CLOSED:
			status = STR_TICKET_STATE_CLOSED;
			break;
		case BUSY:
			status = STR_TICKET_STATE_ASSIGNED;
			break;
		// PENDING goes out as "Pending Client Approval". On the way back, toTroubleTicket maps
		// that string, "Pending" and "Pending Closure" all to PENDING, so the round trip keeps
		// PENDING.
		case PENDING:
			status = STR_TICKET_STATE_PENDING_CLIENT;
			break;
		case CANCELLED:
			status = STR_TICKET_STATE_CANCELLED;
			break;
		case CLEARED:
			status = STR_TICKET_STATE_CLEARED;
			break;
		case RESOLVED:
			status = STR_TICKET_STATE_RESOLVED;
			break;
		// UNKNOWN goes out as "Inactive". toTroubleTicket has no branch for "Inactive", so it
		// falls to the else branch and reads back as UNKNOWN.
		case UNKNOWN:
			status = STR_TICKET_STATE_INACTIVE;
			break;
		case OPEN:
		default:
			status = STR_TICKET_STATE_OPEN;
		}
		
		return status;
	}
	
	/**
	 * Produces the text for the priorityNumber element. URGENT and CRITICAL both become "1", and
	 * toTroubleTicket reads "1" back as CRITICAL, so URGENT returns from a round trip as CRITICAL.
	 */
	protected String toSOAPPriority(ITroubleTicket ticket) {
		String priority = STR_FOOTPRINT_PRIORITY_LOW;
		
		// Precondition: the ticket priority must be non-null, because a switch on a null enum
		// throws NullPointerException. HIGH goes out as "2", as MAJOR does (fromTroubleTicket
		// also gives HIGH the MAJOR code), so it comes back from a round trip as MAJOR.
		switch (ticket.getTicketPriority()) {
		case LOW:
			priority = STR_FOOTPRINT_PRIORITY_LOW;
			break;
		case MEDIUM:
			priority = STR_FOOTPRINT_PRIORITY_MEDIUM;
			break;
		case MINOR:
			priority = STR_FOOTPRINT_PRIORITY_MINOR;
			break;
		case MAJOR:
			priority = STR_FOOTPRINT_PRIORITY_MAJOR;
			break;
		case URGENT:
		case CRITICAL:
			priority = STR_FOOTPRINT_PRIORITY_CRIT;
			break;
		case HIGH:
			priority = STR_FOOTPRINT_PRIORITY_MAJOR;
			break;
		case UNKNOWN:
		default:
			priority = STR_FOOTPRINT_PRIORITY_LOW;
		}
		
		return priority;
	}
	
	/**
	 * Builds a ticket from the flat field map that parseTicket makes from one reply item. A
	 * missing key gives a null subject, description or id, while status and priority fall back to
	 * UNKNOWN.
	 */
	protected ITroubleTicket toTroubleTicket(HashMap<String, String> ticket) {
		ITroubleTicket tt = new TroubleTicket();
		
		// The keys are lowercase, and parseTicket stores element local names exactly as received,
		// so reply elements must carry these lowercase names to be picked up.
		tt.setTicketId(ticket.get("mrid"));
		tt.setTicketSubject(ticket.get("mrtitle"));
		tt.setTicketDescription(ticket.get("mrdescription"));
		// The creation and last-update times are set to the moment of conversion, not read from
		// the reply.
		tt.setTicketCreated(Calendar.getInstance().getTime());
		tt.setTicketLastUpdated(Calendar.getInstance().getTime());
		
		// The assignee email is read only when the reply item carries the encoded address field.
		// Otherwise it stays at the TroubleTicket default.
		if (ticket.containsKey("Email__bAddress")) {
			tt.setTicketAssigneeEmail(ticket.get("Email__bAddress"));
		}
		
		// Exact string match against the known status texts. For example "Assigned" becomes BUSY,
		// while "assigned" or "Inactive" match no branch and become UNKNOWN.
		if (ticket.containsKey("mrstatus")) {
			String ticketStatus = ticket.get("mrstatus");
			if (STR_TICKET_STATE_OPEN.equals(ticketStatus)) {
				tt.setTicketState(ITroubleTicket.eTicketState.OPEN);
			} else if (STR_TICKET_STATE_PENDING.equals(ticketStatus) ||
				STR_TICKET_STATE_PENDING_CLIENT.equals(ticketStatus) ||
				STR_TICKET_STATE_PENDING_CLOSURE.equals(ticketStatus)) {
				tt.setTicketState(ITroubleTicket.eTicketState.PENDING);
			} else if (STR_TICKET_STATE_CLOSED.equals(ticketStatus)) {
				tt.setTicketState(ITroubleTicket.eTicketState.CLOSED);
			} else if (STR_TICKET_STATE_RESOLVED.equals(ticketStatus)) {
				tt.setTicketState(ITroubleTicket.eTicketState.RESOLVED);
			} else if (STR_TICKET_STATE_CLEARED.equals(ticketStatus)) {
				tt.setTicketState(ITroubleTicket.eTicketState.CLEARED);
			} else if (STR_TICKET_STATE_CANCELLED.equals(ticketStatus)) {
				tt.setTicketState(ITroubleTicket.eTicketState.CANCELLED);
			} else if (STR_TICKET_STATE_ASSIGNED.equals(ticketStatus)) {
				tt.setTicketState(ITroubleTicket.eTicketState.BUSY);
			} else {
				tt.setTicketState(ITroubleTicket.eTicketState.UNKNOWN);
			}
		} else {
			tt.setTicketState(ITroubleTicket.eTicketState.UNKNOWN);
		}
		
		// When the key is present but holds a value other than "1" to "5", no branch matches and
		// the priority is left at whatever TroubleTicket starts with. Only a missing key sets
		// UNKNOWN.
		if (ticket.containsKey("mrpriority")) {
			String ticketPriority = ticket.get("mrpriority");
			if (STR_FOOTPRINT_PRIORITY_LOW.equals(ticketPriority)) {
				tt.setTicketPriority(ITroubleTicket.eTicketPriority.LOW);
			} else if (STR_FOOTPRINT_PRIORITY_MEDIUM.equals(ticketPriority)) {
				tt.setTicketPriority(ITroubleTicket.eTicketPriority.MEDIUM);
			} else if (STR_FOOTPRINT_PRIORITY_MINOR.equals(ticketPriority)) {
				tt.setTicketPriority(ITroubleTicket.eTicketPriority.MINOR);
			} else if (STR_FOOTPRINT_PRIORITY_MAJOR.equals(ticketPriority)) {
				tt.setTicketPriority(ITroubleTicket.eTicketPriority.MAJOR);
			} else if (STR_FOOTPRINT_PRIORITY_CRIT.equals(ticketPriority)) {
				tt.setTicketPriority(ITroubleTicket.eTicketPriority.CRITICAL);
			}
		} else {
			tt.setTicketPriority(ITroubleTicket.eTicketPriority.UNKNOWN);
		}
		return tt;
	}
	
	/**
	 * Copies a ticket into the Ticket and HelpDeskTicket objects. It uses the numeric status and
	 * priority codes, not the string forms that the SOAP builders send.
	 */
	protected Ticket fromTroubleTicket(ITroubleTicket ticket) {
		Ticket tt = new Ticket();
		
        HelpDeskTicket hpt = new HelpDeskTicket();
        tt.setHelpDeskTicket(hpt);
		
        if (ticket.getTicketId() != null) {
        	try {
                // The id must be a decimal integer string; for example "042" parses to 42 and sets
                // both id and display id.
                Integer id = Integer.parseInt(ticket.getTicketId());
                hpt.setId(id);
                hpt.setDisplayId(id);
        	} catch (NumberFormatException ex) {
        		logger.error("Could not parse ticket id: " + ticket.getTicketId());
        		// On a non-numeric id only the id is cleared, so the display id keeps its default.
        		hpt.setId(null);
        	}
        }
        
        hpt.setEmail(ticket.getTicketAssigneeEmail());
        
        hpt.setSubject(ticket.getTicketSubject());
        hpt.setDescription(ticket.getTicketDescription());
        
        // Each custom value must be non-null, because toString is called on it. A null or empty
        // map leaves the custom field unset instead of setting an empty map.
        if (ticket.getCustomFields() != null && ticket.getCustomFields().size() > 0) {
	        HashMap<String, String> custom = new HashMap<String, String>();
	        for (String key : ticket.getCustomFields().keySet()) {
	        	custom.put(key, ticket.getCustomFields().get(key).toString());
	        }
	        hpt.setCustomField(custom);
        }
        
        // BUSY and PENDING share code 3. CANCELLED, CLEARED, UNKNOWN and a null state all become
        // code 2, the same as OPEN.
        if (ticket.getTicketState() != null) {
	        switch (ticket.getTicketState()) {
	        case CLOSED:
	        	hpt.setStatus(TICKET_STATE_CLOSED);
	        	break;
	        case BUSY:
	        case PENDING:
	        	hpt.setStatus(TICKET_STATE_PENDING);
	        	break;
	        case RESOLVED:
	        	hpt.setStatus(TICKET_STATE_RESOLVED);
	        	break;
	        case OPEN:
	        	hpt.setStatus(TICKET_STATE_OPEN);
	        	break;
	        case CANCELLED:
	        case CLEARED:
	        case UNKNOWN:
	        default:
	        	hpt.setStatus(TICKET_STATE_OPEN);
	        }
        } else {
        	hpt.setStatus(TICKET_STATE_OPEN);
        }
        
        // CRITICAL, URGENT, MAJOR and MINOR all become code 1, HIGH becomes 2, MEDIUM becomes 3,
        // and LOW, UNKNOWN or a null priority become 4.
        if (ticket.getTicketPriority() != null) {
	        switch (ticket.getTicketPriority()) {
	        case CRITICAL:
	        case URGENT:
	        case MAJOR:
        	case MINOR:
	        	hpt.setPriority(TICKET_PRIORITY_URGENT);
	        	break;
	        case LOW:
	        	hpt.setPriority(TICKET_PRIORITY_NORMAL);
	        	break;
	        case HIGH:
	        	hpt.setPriority(TICKET_PRIORITY_MAJOR);
	        	break;
	        case MEDIUM:
	        	hpt.setPriority(TICKET_PRIORITY_MINOR);
	        	break;
        	case UNKNOWN:
        	default:
        		hpt.setPriority(TICKET_PRIORITY_NORMAL);
	        }
        } else {
        	hpt.setPriority(TICKET_PRIORITY_NORMAL);
        }
        
        // Joins the CC addresses with commas; for example ["a@x", "b@y"] becomes "a@x,b@y". A null
        // or empty list leaves the empty string.
        String ccEmails = "";
        List<String> ccEmailList = ticket.getTicketCCEmails();
        if (ccEmailList != null && !ccEmailList.isEmpty()) {
        	StringBuilder sb = new StringBuilder();
        	for (String ccEmail : ccEmailList) {
        		sb.append(ccEmail);
        		sb.append(",");
        	}
        	// Every address is followed by a comma, so removing the last character strips the
        	// single trailing one. The list is known to be non-empty here, so there is always one
        	// to remove.
        	sb.deleteCharAt(sb.length()-1);
        	ccEmails = sb.toString();
        	if (logger.isDebugEnabled()) {
        		logger.debug("CC Emails: " + ccEmails);
        	}
        }
        tt.setCCEmails(ccEmails);
        
		return tt;
	}
	
	/**
	 * Builds a search request whose query selects every column of the project's master table for
	 * one id. It only builds the message; the caller sends it.
	 */
	protected SOAPMessage soapFindTicketById(FootprintSession session, String ticketId) throws SOAPException, IOException {
		MessageFactory mf = MessageFactory.newInstance();
		SOAPMessage msg = mf.createMessage();
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope env = sp.getEnvelope();
		// Declares the prefixes that the xsi:type values below refer to: xsi and xsd for simple
		// types, namesp2 for SOAPStruct and SOAP-ENC for arrays. Each builder repeats the same
		// four.
		env.addNamespaceDeclaration("xsi","http://www.w3.org/1999/XMLSchema-instance");
		env.addNamespaceDeclaration("xsd","http://www.w3.org/1999/XMLSchema");
		env.addNamespaceDeclaration("namesp2","http://xml.apache.org/xml-soap"); 
		env.addNamespaceDeclaration("SOAP-ENC","http://schemas.xmlsoap.org/soap/encoding/");

		SOAPBody sb = env.getBody();
		// The operation element sits in the namesp1 prefix with MRWebServices as its namespace,
		// and every argument below is added as its child, in order.
		SOAPElement invoke = sb.addChildElement(env.createName("MRWebServices__search", "namesp1", "MRWebServices"));
		
		// User and password are added first, before extrainfo and the operation's own arguments,
		// as in every builder here.
		addLoginCredentials(env, invoke, session.getUsername(), session.getPassword());
		
		// Sent with a type but no text, as every builder does.
		SOAPElement argExtraInfo = invoke.addChildElement(env.createName("extrainfo"));
		argExtraInfo.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		
		SOAPElement argQuery = invoke.addChildElement(env.createName("query"));
		argQuery.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		
		// Only numeric ids go into the query; anything else matches no ticket.
		String safeTicketId = (ticketId != null && ticketId.matches("\\d+")) ? ticketId : "-1";
		
		// Builds, for project 5 and id "42", the string "SELECT * FROM MASTER5 WHERE mrID=42". A
		// null or non-digit id such as "4a" becomes "mrID=-1".
		StringBuilder queryString = new StringBuilder();
		queryString.append("SELECT"); queryString.append(" ");
		queryString.append("*"); queryString.append(" ");
		queryString.append("FROM"); queryString.append(" ");
		queryString.append(getMasterTable()); queryString.append(" ");
		queryString.append("WHERE"); queryString.append(" ");
		queryString.append("mrID"); queryString.append("="); queryString.append(safeTicketId);
		
		argQuery.addTextNode(queryString.toString());
		
        // Brings the message headers and content in line with the edited envelope before the
        // message is written out or sent. Every builder calls it as its last edit.
        msg.saveChanges();
		
		// Prints the request to standard output, not through the logger, whenever the SOAP logger
		// is at debug level.
		if (loggerSOAP.isDebugEnabled()) {
			System.out.print("Request SOAP Message:");
			msg.writeTo(System.out);
			System.out.println();
		}
		
		return msg;
	}
	
	/**
	 * Builds a getIssueDetails request for one ticket in the configured project, using lowercase
	 * argument names placed directly under the operation element instead of an args struct.
	 */
	protected SOAPMessage soapGetTicketDetails(FootprintSession session, String ticketId) throws SOAPException, IOException {
		MessageFactory mf = MessageFactory.newInstance();
		SOAPMessage msg = mf.createMessage();
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope env = sp.getEnvelope();
		env.addNamespaceDeclaration("xsi","http://www.w3.org/1999/XMLSchema-instance");
		env.addNamespaceDeclaration("xsd","http://www.w3.org/1999/XMLSchema");
		env.addNamespaceDeclaration("namesp2","http://xml.apache.org/xml-soap"); 
		env.addNamespaceDeclaration("SOAP-ENC","http://schemas.xmlsoap.org/soap/encoding/");

		SOAPBody sb = env.getBody();
		SOAPElement invoke = sb.addChildElement(env.createName("MRWebServices__getIssueDetails", "namesp1", "MRWebServices"));
		
		addLoginCredentials(env, invoke, session.getUsername(), session.getPassword());
		
		SOAPElement argExtraInfo = invoke.addChildElement(env.createName("extrainfo"));
		argExtraInfo.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		
		SOAPElement projectId = invoke.addChildElement(env.createName("projectnumber"));
		projectId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		projectId.addTextNode(Integer.toString(getProjectId()));
		
		SOAPElement mrId = invoke.addChildElement(env.createName("mrid"));
		mrId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		// The id goes in as given, with no check that it is numeric, even though the element is
		// typed xsd:int.
		mrId.addTextNode(ticketId);
		
		// The query argument is sent empty, carrying only its type.
		SOAPElement argQuery = invoke.addChildElement(env.createName("query"));
		argQuery.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		
        msg.saveChanges();
		
		if (loggerSOAP.isDebugEnabled()) {
			System.out.print("Request SOAP Message:");
			msg.writeTo(System.out);
			System.out.println();
		}
		
		return msg;
	}
	
	/**
	 * Appends a history entry by sending an editIssue request whose description field carries the
	 * message for the given ticket and project.
	 */
	protected SOAPMessage soapAddTicketHistory(FootprintSession session, String ticketId, String message) throws SOAPException, IOException {
		MessageFactory mf = MessageFactory.newInstance();
		SOAPMessage msg = mf.createMessage();
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope env = sp.getEnvelope();
		env.addNamespaceDeclaration("xsi","http://www.w3.org/1999/XMLSchema-instance");
		env.addNamespaceDeclaration("xsd","http://www.w3.org/1999/XMLSchema");
		env.addNamespaceDeclaration("namesp2","http://xml.apache.org/xml-soap"); 
		env.addNamespaceDeclaration("SOAP-ENC","http://schemas.xmlsoap.org/soap/encoding/");

		SOAPBody sb = env.getBody();
		SOAPElement invoke = sb.addChildElement(env.createName("MRWebServices__editIssue", "namesp1", "MRWebServices"));
		
		addLoginCredentials(env, invoke, session.getUsername(), session.getPassword());
		
		SOAPElement argExtraInfo = invoke.addChildElement(env.createName("extrainfo"));
		argExtraInfo.addAttribute(env.createName("type", "xsi", ""), "xsd:string");

		SOAPElement args = invoke.addChildElement(env.createName("args"));
		args.addAttribute(env.createName("type", "xsi", ""), "namesp2:SOAPStruct");
		
		SOAPElement projectId = args.addChildElement(env.createName("projectID"));
		projectId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		projectId.addTextNode(Integer.toString(getProjectId()));
		
		SOAPElement mrId = args.addChildElement(env.createName("mrID"));
		mrId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		mrId.addTextNode(ticketId);
		
		SOAPElement argHistory = args.addChildElement(env.createName("description"));
		argHistory.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		// setTextContent replaces any existing content of the element with the message, so the
		// description holds exactly the message text.
		argHistory.setTextContent(message);
		
        msg.saveChanges();
		
		if (loggerSOAP.isDebugEnabled()) {
			System.out.print("Request SOAP Message:");
			msg.writeTo(System.out);
			System.out.println();
		}
		
		return msg;
	}
	
	/**
	 * Adds user and password as xsd:string children of the given element. The envelope must
	 * already declare the xsi prefix that the type attributes use.
	 */
	protected void addLoginCredentials(SOAPEnvelope envelope, SOAPElement element,
			String username, String password) throws SOAPException {
		SOAPElement argUserName = element.addChildElement(envelope.createName("user"));
		argUserName.addAttribute(envelope.createName("type", "xsi", ""), "xsd:string");
		argUserName.addTextNode(username);
		
		SOAPElement argPassword = element.addChildElement(envelope.createName("password"));
		argPassword.addAttribute(envelope.createName("type", "xsi", ""), "xsd:string");
		argPassword.addTextNode(password);
	}
	
	/**
	 * Builds a createIssue request from the ticket. The args struct holds project, title,
	 * description, status, priority, an abfields struct for the assignee, an optional assignees
	 * array, and a projfields struct for type and custom fields.
	 */
	protected SOAPMessage soapCreateTicket(FootprintSession session, ITroubleTicket ticket) throws SOAPException, IOException {
		MessageFactory mf = MessageFactory.newInstance();
		SOAPMessage msg = mf.createMessage();
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope env = sp.getEnvelope();
		env.addNamespaceDeclaration("xsi","http://www.w3.org/1999/XMLSchema-instance");
		env.addNamespaceDeclaration("xsd","http://www.w3.org/1999/XMLSchema");
		env.addNamespaceDeclaration("namesp2","http://xml.apache.org/xml-soap"); 
		env.addNamespaceDeclaration("SOAP-ENC","http://schemas.xmlsoap.org/soap/encoding/");

		SOAPBody sb = env.getBody();
		SOAPElement invoke = sb.addChildElement(env.createName("MRWebServices__createIssue", "namesp1", "MRWebServices"));
		
		addLoginCredentials(env, invoke, session.getUsername(), session.getPassword());
		
		SOAPElement argExtraInfo = invoke.addChildElement(env.createName("extrainfo"));
		argExtraInfo.addAttribute(env.createName("type", "xsi", ""), "xsd:string");

		SOAPElement args = invoke.addChildElement(env.createName("args"));
		args.addAttribute(env.createName("type", "xsi", ""), "namesp2:SOAPStruct");
		
		SOAPElement projectId = args.addChildElement(env.createName("projectID"));
		projectId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		projectId.addTextNode(Integer.toString(getProjectId()));
		
		SOAPElement argTitle = args.addChildElement(env.createName("title"));
		argTitle.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		argTitle.setTextContent(ticket.getTicketSubject());
		
		SOAPElement argDescription = args.addChildElement(env.createName("description"));
		argDescription.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		argDescription.setTextContent(ticket.getTicketDescription());
		
		// Status and priority go through the same mappers as updates, so the ticket state and
		// priority must both be non-null here.
		SOAPElement argStatus = args.addChildElement(env.createName("status"));
		argStatus.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		argStatus.setTextContent(toSOAPTicketStatus(ticket));
		
		SOAPElement argPriority = args.addChildElement(env.createName("priorityNumber"));
		argPriority.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		argPriority.setTextContent(toSOAPPriority(ticket));
		
		SOAPElement argAbFields = args.addChildElement(env.createName("abfields"));
		argAbFields.addAttribute(env.createName("type", "xsi", ""), "namesp2:SOAPStruct");
		
		// Joins first and last name with a dot after removing spaces; for example first "A B" and
		// last "C" give "AB.C". A null first or last name contributes nothing, so both null give
		// ".".
		StringBuilder userId = new StringBuilder();
		userId.append(ticket.getTicketAssigneeFirstName() == null ? "" : ticket.getTicketAssigneeFirstName().replace(" ", ""));
		userId.append(".");
		userId.append(ticket.getTicketAssigneeLastName() == null ? "" :  ticket.getTicketAssigneeLastName().replace(" ", ""));
		SOAPElement argUserId = argAbFields.addChildElement(env.createName("User__bID"));
		argUserId.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		argUserId.setTextContent(userId.toString());
		// Name, phone and email elements are added only when the value is non-empty, while the
		// user ID element is always present.
		if (ticket.getTicketAssigneeFirstName() != null && !ticket.getTicketAssigneeFirstName().isEmpty()) {
			SOAPElement argFirstname = argAbFields.addChildElement(env.createName("First__bName"));
			argFirstname.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
			argFirstname.setTextContent(ticket.getTicketAssigneeFirstName());
		}
		if (ticket.getTicketAssigneeLastName() != null && !ticket.getTicketAssigneeLastName().isEmpty()) {
			SOAPElement argLastname = argAbFields.addChildElement(env.createName("Last__bName"));
			argLastname.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
			argLastname.setTextContent(ticket.getTicketAssigneeLastName());
		}
		if (ticket.getTicketAssigneeCell() != null && !ticket.getTicketAssigneeCell().isEmpty()) {
			SOAPElement argPhone = argAbFields.addChildElement(env.createName("Phone"));
			argPhone.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
			argPhone.setTextContent(ticket.getTicketAssigneeCell());
		}
		if (ticket.getTicketAssigneeEmail() != null && !ticket.getTicketAssigneeEmail().isEmpty()) {
			SOAPElement argEmail = argAbFields.addChildElement(env.createName("Email__bAddress"));
			argEmail.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
			argEmail.setTextContent(ticket.getTicketAssigneeEmail());
		}
		
		// The assignees array is added only for a non-empty list, with one item element per id in
		// list order.
		if (ticket.getAssignees() != null && !ticket.getAssignees().isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Adding list of assignees...");
			}
			SOAPElement argAssignees = args.addChildElement(env.createName("assignees"));
			argAssignees.addAttribute(env.createName("type", "xsi", ""), "SOAP-ENC:Array");
			int countAssignees = ticket.getAssignees().size();
			// The array type states the item count; for example three assignees give
			// "xsd:string[3]".
			argAssignees.addAttribute(env.createName("arrayType", "SOAP-ENC", ""), "xsd:string[" + countAssignees + "]");
			for (String assigneeId : ticket.getAssignees()) {
				SOAPElement argAssigneeItem = argAssignees.addChildElement(env.createName("item"));
				argAssigneeItem.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
				argAssigneeItem.addTextNode(assigneeId);
			}
		}
		
		// projfields is always added, even when no type or custom field fills it.
		SOAPElement argProjfields = args.addChildElement(env.createName("projfields"));
		argProjfields.addAttribute(env.createName("type", "xsi", ""), "namesp2:SOAPStruct");
		
		// Only the exact type "Access Request" adds the three fixed project fields. Any other type
		// adds none.
		if (ticket.getTicketType() != null && !ticket.getTicketType().isEmpty()
				&& "Access Request".equals(ticket.getTicketType())) {
			SOAPElement argIssueType = argProjfields.addChildElement(env.createName("Site__bIssue__bType"));
			argIssueType.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
			argIssueType.setTextContent("Access__bRequest");
			
			SOAPElement argSubClass = argProjfields.addChildElement(env.createName("Sub__uClass"));
			argSubClass.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
			argSubClass.setTextContent("Site__bAccess__bRequest");
			
			SOAPElement argCallCenter = argProjfields.addChildElement(env.createName("Call__bCenter"));
			argCallCenter.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
			argCallCenter.setTextContent("Access");
		}
		
		if (ticket.getCustomFields() != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Adding custom fields.");
			}
			for (String key : ticket.getCustomFields().keySet()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Key: " + key);
				}
				// Each key becomes an element name, so keys must be valid XML names. String values
				// are typed xsd:string, Integer values xsd:int, and any other non-null value is
				// sent as its toString text.
				SOAPElement argCustomElement = argProjfields.addChildElement(env.createName(key));
				if (ticket.getCustomFields().get(key) instanceof String) {
					argCustomElement.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
					argCustomElement.setTextContent((String)ticket.getCustomFields().get(key));
				} else if (ticket.getCustomFields().get(key) instanceof Integer) {
					Integer val = (Integer)ticket.getCustomFields().get(key);
					argCustomElement.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
					argCustomElement.setTextContent(Integer.toString(val.intValue()));
				} else {
					// A null custom value still leaves its element in projfields, but with no type
					// attribute and no text.
					if (ticket.getCustomFields().get(key) != null) {
						argCustomElement.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
						argCustomElement.setTextContent(ticket.getCustomFields().get(key).toString());
					}
				}
			}
		}
		
        msg.saveChanges();
		
		if (loggerSOAP.isDebugEnabled()) {
			System.out.print("Request SOAP Message:");
			msg.writeTo(System.out);
			System.out.println();
		}
		
		return msg;
	}
	
	/**
	 * Builds an editIssue request that changes only the status. Project and id come from this
	 * service and from the ticket, and no other ticket field is sent.
	 */
	protected SOAPMessage soapUpdateTicket(FootprintSession session, ITroubleTicket ticket) throws SOAPException, IOException {
		MessageFactory mf = MessageFactory.newInstance();
		SOAPMessage msg = mf.createMessage();
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope env = sp.getEnvelope();
		env.addNamespaceDeclaration("xsi","http://www.w3.org/1999/XMLSchema-instance");
		env.addNamespaceDeclaration("xsd","http://www.w3.org/1999/XMLSchema");
		env.addNamespaceDeclaration("namesp2","http://xml.apache.org/xml-soap"); 
		env.addNamespaceDeclaration("SOAP-ENC","http://schemas.xmlsoap.org/soap/encoding/");

		SOAPBody sb = env.getBody();
		SOAPElement invoke = sb.addChildElement(env.createName("MRWebServices__editIssue", "namesp1", "MRWebServices"));
		
		addLoginCredentials(env, invoke, session.getUsername(), session.getPassword());
		
		SOAPElement argExtraInfo = invoke.addChildElement(env.createName("extrainfo"));
		argExtraInfo.addAttribute(env.createName("type", "xsi", ""), "xsd:string");

		SOAPElement args = invoke.addChildElement(env.createName("args"));
		args.addAttribute(env.createName("type", "xsi", ""), "namesp2:SOAPStruct");
		
		SOAPElement projectId = args.addChildElement(env.createName("projectID"));
		projectId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		projectId.addTextNode(Integer.toString(getProjectId()));
		
		SOAPElement mrId = args.addChildElement(env.createName("mrID"));
		mrId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		// The id is read from the ticket itself, so it must be set on the ticket passed in.
		mrId.addTextNode(ticket.getTicketId());
		
		SOAPElement argStatus = args.addChildElement(env.createName("status"));
		argStatus.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		argStatus.setTextContent(toSOAPTicketStatus(ticket));
		
        msg.saveChanges();
		
		if (loggerSOAP.isDebugEnabled()) {
			System.out.print("Request SOAP Message:");
			msg.writeTo(System.out);
			System.out.println();
		}
		
		return msg;
	}
	
	/**
	 * Builds a linkIssues request naming the main ticket as issue1 and the secondary ticket as
	 * issue2, both in the configured project. Both tickets must carry ids.
	 */
	protected SOAPMessage soapLinkTickets(FootprintSession session, ITroubleTicket main, ITroubleTicket secondary) throws SOAPException, IOException {
		MessageFactory mf = MessageFactory.newInstance();
		SOAPMessage msg = mf.createMessage();
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope env = sp.getEnvelope();
		env.addNamespaceDeclaration("xsi","http://www.w3.org/1999/XMLSchema-instance");
		env.addNamespaceDeclaration("xsd","http://www.w3.org/1999/XMLSchema");
		env.addNamespaceDeclaration("namesp2","http://xml.apache.org/xml-soap"); 
		env.addNamespaceDeclaration("SOAP-ENC","http://schemas.xmlsoap.org/soap/encoding/");

		SOAPBody sb = env.getBody();
		SOAPElement invoke = sb.addChildElement(env.createName("MRWebServices__linkIssues", "namesp1", "MRWebServices"));
		
		addLoginCredentials(env, invoke, session.getUsername(), session.getPassword());
		
		SOAPElement argExtraInfo = invoke.addChildElement(env.createName("extrainfo"));
		argExtraInfo.addAttribute(env.createName("type", "xsi", ""), "xsd:string");

		SOAPElement args = invoke.addChildElement(env.createName("args"));
		args.addAttribute(env.createName("type", "xsi", ""), "namesp2:SOAPStruct");
		
		SOAPElement argLinkType = args.addChildElement(env.createName("linkType"));
		argLinkType.addAttribute(env.createName("type", "xsi", ""), "xsd:string");
		// The link type is fixed; no caller input chooses it.
		argLinkType.setTextContent("dynamic");
		
		// Create primary ticket element.
		SOAPElement issueMaster = args.addChildElement(env.createName("issue1"));
		issueMaster.addAttribute(env.createName("type", "xsi", ""), "namesp2:SOAPStruct");
		
		SOAPElement mProjectId = issueMaster.addChildElement(env.createName("projectID"));
		mProjectId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		mProjectId.addTextNode(Integer.toString(getProjectId()));
		
		SOAPElement mTicketId = issueMaster.addChildElement(env.createName("mrID"));
		mTicketId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		mTicketId.addTextNode(main.getTicketId());
		
		// Create secondary ticket element.
		SOAPElement issueSlave = args.addChildElement(env.createName("issue2"));
		issueSlave.addAttribute(env.createName("type", "xsi", ""), "namesp2:SOAPStruct");
		
		SOAPElement sProjectId = issueSlave.addChildElement(env.createName("projectID"));
		sProjectId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		sProjectId.addTextNode(Integer.toString(getProjectId()));
		
		SOAPElement sTicketId = issueSlave.addChildElement(env.createName("mrID"));
		sTicketId.addAttribute(env.createName("type", "xsi", ""), "xsd:int");
		sTicketId.addTextNode(secondary.getTicketId());
		
        msg.saveChanges();
		
		if (loggerSOAP.isDebugEnabled()) {
			System.out.print("Request SOAP Message:");
			msg.writeTo(System.out);
			System.out.println();
		}
		
		return msg;
	}
	
	/**
	 * Returns num spaces by repeated concatenation; for example 4 gives four spaces, and zero or a
	 * negative count gives the empty string.
	 */
	protected String GetIndent(int num)
	  {
	     String s ="";
	     for (int i=0;i<num;i++)
	        s += " ";
	     return s;
	  }
	
	/**
	 * Prints the element tree depth-first to standard output: each child element's local name
	 * between dashed lines, then its children, and each text node's value on its own line.
	 */
	protected void DumpSOAPElement(SOAPElement el, int indent) throws Exception
	  {
	     Iterator it = el.getChildElements();
	     String indstr;
	     while (it.hasNext())
	     {
	        indstr = GetIndent(indent);
	        Object child = it.next();
	        if(child instanceof SOAPElement)
	        {
	           SOAPElement ele =(SOAPElement)child;
	           System.out.println(indstr + "-----------------------------");
	           System.out.println(indstr + ele.getElementName().getLocalName());
	           System.out.println(indstr + "-----------------------------");
	           // Each nesting level adds four spaces to the indent, so a grandchild prints eight
	           // spaces in.
	           DumpSOAPElement(ele,indent + 4);
	        }else if (child instanceof Text)
	        {
	           Text txt = (Text)child;
	           System.out.println(indstr + txt.getValue() + "\n");
	        }
	     }
	  }
	  
	  /**
	   * Flattens one reply item into a map from each direct child element's local name to its
	   * value, without descending further. It also prints each key and value to standard output.
	   */
	  protected HashMap<String, String> parseTicket(SOAPElement el)
	  {
	    HashMap<String, String> mapTicket = new HashMap<String, String>();
	    
	  	Iterator it = el.getChildElements();
	    while (it.hasNext())
	    {
	      Object child = it.next();
	      if(child instanceof SOAPElement)
	      {
	        SOAPElement element =(SOAPElement)child;
	        String key = element.getLocalName();
	        // A repeated child name overwrites the earlier entry, so the last value in document
	        // order is kept.
	        mapTicket.put(key, element.getValue());
	        System.out.println(key);
	        System.out.println(element.getValue());
	      }
	    }
	    
	    return mapTicket;
	  }
	  
	  /**
	   * Searches depth-first in document order for the first element whose local name equals name
	   * and returns its flattened fields, or null when no element matches. The name must be
	   * non-null.
	   */
	  protected HashMap<String, String> findFirstTicket(SOAPElement el, String name)
	  {
	    HashMap<String, String> mapTicket = null;
	
	    Iterator it = el.getChildElements();
	    while (it.hasNext())
	    {
	      Object child = it.next();

	      if(child instanceof SOAPElement)
	      {
	        SOAPElement element =(SOAPElement)child;
	        if(name.equals(element.getLocalName()))
	        {
	          mapTicket = parseTicket(element);
	          break;
	        }else{
	           // Descends into a non-matching element before moving to its next sibling, so a
	           // match nested in an earlier sibling wins over a later sibling with the same name.
	           mapTicket = findFirstTicket(element,name);
	           if(mapTicket != null)
	              break;
	        }
	      }
	    }
	    
	    return mapTicket;
	  }
	  
	  /**
	   * Same depth-first search as findFirstTicket, but returns the matching element's own value
	   * instead of its children, or null when nothing matches.
	   */
	  protected String findTicketId(SOAPElement el, String name)
	  {
	    String ticketId = null;
	
	    Iterator it = el.getChildElements();
	    while (it.hasNext())
	    {
	      Object child = it.next();

	      if(child instanceof SOAPElement)
	      {
	        SOAPElement element =(SOAPElement)child;
	        if(name.equals(element.getLocalName()))
	        {
	          ticketId = element.getValue();
	          break;
	        }else{
	           ticketId = findTicketId(element,name);
	           if(ticketId != null)
	              break;
	        }
	      }
	    }
	    
	    return ticketId;
	  }
	
	/**
	 * Sends a search for the id and converts the first "item" element of the reply into a ticket.
	 * Returns null when the reply has no item, carries a fault, or any step throws.
	 */
	public ITroubleTicket findTicket(String ticketId) {
		ITroubleTicket ticket = null;
		FootprintSession s = new FootprintSession();
		try {
			s.initialize(m_ConnectionConfig);
			SOAPMessage msg = soapFindTicketById(s, ticketId);
			SOAPMessage response = s.call(msg);
			
			if (loggerSOAP.isDebugEnabled()) {
				System.out.print("Response SOAP Message:");
				response.writeTo(System.out);
			}
			
			SOAPBody replybody = response.getSOAPPart().getEnvelope().getBody();
			
			if (replybody != null) {
				if (replybody.hasFault()) {
					// Turning the fault into an exception hands it to the generic catch below, so
					// a fault is only logged and the method still returns null.
					throw new Exception(replybody.getFault().getFaultString());
				}
				
				if (loggerSOAP.isDebugEnabled()) {
					DumpSOAPElement(replybody, 0);
				}
				
				// Only the first item is used, even when the search returns several rows.
				HashMap<String, String> firstTicket = findFirstTicket(replybody, "item");
				if (firstTicket != null) {
					if (logger.isDebugEnabled()) {
						logger.debug("Found ticket hash!");
						logger.debug(firstTicket.get("mrid"));
						logger.debug(firstTicket.get("mrtitle"));
						logger.debug(firstTicket.get("mrstatus"));
						logger.debug(firstTicket.get("mrpriority"));
						logger.debug(firstTicket.get("mrdescription"));
					}
					ticket = toTroubleTicket(firstTicket);
				}
			}
		} catch (SOAPException ex) {
			// A SOAPException from building, sending or reading the message is logged here, and
			// the method returns null.
			logger.error("SOAP Exception: " + ex);
		} catch (Exception ex) {
			logger.error("Could not retrieve ticket information from trouble ticketing system.");
			logger.error(ex);
		} finally {
			// The session is closed on every path, including after a fault or an exception.
			if (s != null) {
				s.close();
			}
		}
		
		return ticket;
	}

	/**
	 * Sends a createIssue request and stores the id from the reply's first "return" element on the
	 * ticket passed in. That same object is returned on success, and null when the call fails or
	 * throws.
	 */
	public ITroubleTicket createTicket(ITroubleTicket ticket) {
		if (logger.isDebugEnabled()) {
			logger.debug("Create Footprints ticket.");
		}
		ITroubleTicket createdTicket = null;
		FootprintSession s = new FootprintSession();
		try {
			s.initialize(m_ConnectionConfig);
			SOAPMessage msg = soapCreateTicket(s, ticket);
			SOAPMessage response = s.call(msg);
			
			if (loggerSOAP.isDebugEnabled()) {
				loggerSOAP.debug("Response SOAP Message:");
				response.writeTo(System.out);
			}
			
			SOAPBody replybody = response.getSOAPPart().getEnvelope().getBody();
			if (replybody != null) {
				if (replybody.hasFault()) {
					logger.error(replybody.getFault().getFaultString());
					throw new Exception(replybody.getFault().getFaultString());
				}
				
				if (loggerSOAP.isDebugEnabled()) {
					loggerSOAP.debug("soapCreateTicket response.");
					DumpSOAPElement(replybody, 0);
				}
				
				// When the reply has no "return" element, the id becomes null but the ticket is
				// still returned as created.
				String ticketId = findTicketId(replybody, "return");
				if (logger.isDebugEnabled()) {
					logger.debug("Ticket ID: " + ticketId);
				}
				// This changes the caller's ticket object itself, not a copy.
				ticket.setTicketId(ticketId);
				
				createdTicket = ticket;
			}
		} catch (SOAPException ex) {
			logger.error("SOAP Exception: " + ex);
		} catch (Exception ex) {
			logger.error("Could not create ticket on Footprints trouble ticketing system.");
			logger.error(ex);
			ex.printStackTrace();
		} finally {
			s.close();
		}
		
		return createdTicket;
	}
	
	/**
	 * Sends a status-only edit for the ticket. Returns the same ticket when the reply carries no
	 * fault, and null on any fault or exception.
	 */
	public ITroubleTicket updateTicket(String ticketId, ITroubleTicket ticket) {
		ITroubleTicket updatedTicket = null;
		if (logger.isDebugEnabled()) {
			logger.debug("Update Footprints ticket.");
		}
		FootprintSession s = new FootprintSession();
		try {
			s.initialize(m_ConnectionConfig);
			
			// The request takes the id from the ticket, not from the ticketId argument.
			SOAPMessage msg = soapUpdateTicket(s, ticket);
			SOAPMessage response = s.call(msg);
			
			if (loggerSOAP.isDebugEnabled()) {
				loggerSOAP.debug("Response SOAP Message:");
				response.writeTo(System.out);
			}
			
			SOAPBody replybody = response.getSOAPPart().getEnvelope().getBody();
			if (replybody != null) {
				if (replybody.hasFault()) {
					logger.error(replybody.getFault().getFaultString());
					throw new Exception(replybody.getFault().getFaultString());
				}
				
				if (loggerSOAP.isDebugEnabled()) {
					loggerSOAP.debug("soapCreateTicket response.");
					DumpSOAPElement(replybody, 0);
				}
				
				// Nothing from the reply is copied back; the ticket returned is the one passed in.
				updatedTicket = ticket;
			}
		} catch (SOAPException ex) {
			logger.error("SOAP Exception: " + ex);
		} catch (Exception ex) {
			logger.error("Could not create ticket on Footprints trouble ticketing system.");
			logger.error(ex);
			ex.printStackTrace();
		} finally {
			s.close();
		}

		return updatedTicket;
	}

	public boolean deleteTicket(String ticketId) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public List<ITroubleTicket> findTickets(Object[] args) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Sends a link request for the two tickets and returns the primary ticket on every path, also
	 * after a logged fault or exception.
	 */
	public ITroubleTicket linkTickets(ITroubleTicket primaryTicket, ITroubleTicket secondaryTicket) {
		if (logger.isDebugEnabled()) {
			logger.debug("Link Footprints ticket.");
		}
		FootprintSession s = new FootprintSession();
		try {
			s.initialize(m_ConnectionConfig);
			SOAPMessage msg = soapLinkTickets(s, primaryTicket, secondaryTicket);
			SOAPMessage response = s.call(msg);
			
			if (loggerSOAP.isDebugEnabled()) {
				loggerSOAP.debug("Response SOAP Message:");
				response.writeTo(System.out);
			}
			
			SOAPBody replybody = response.getSOAPPart().getEnvelope().getBody();
			if (replybody != null) {
				if (replybody.hasFault()) {
					logger.error(replybody.getFault().getFaultString());
					throw new Exception(replybody.getFault().getFaultString());
				}
				
				if (loggerSOAP.isDebugEnabled()) {
					loggerSOAP.debug("soapCreateTicket response.");
					DumpSOAPElement(replybody, 0);
				}
			}
		} catch (SOAPException ex) {
			logger.error("SOAP Exception: " + ex);
		} catch (Exception ex) {
			logger.error("Could not create ticket on Footprints trouble ticketing system.");
			logger.error(ex);
			ex.printStackTrace();
		} finally {
			s.close();
		}
		
		// The return value is the same on success and failure, so it does not show whether the
		// link was made.
		return primaryTicket;
	}

	/**
	 * Sends a history entry for the ticket id and returns null on every path. Success or failure
	 * is visible only in the log.
	 */
	public ITroubleTicket updateTicketHistory(String ticketId, String message) {
		ITroubleTicket ticket = null;
		FootprintSession s = new FootprintSession();
		try {
			s.initialize(m_ConnectionConfig);
			SOAPMessage msg = soapAddTicketHistory(s, ticketId, message);
			SOAPMessage response = s.call(msg);
			
			if (loggerSOAP.isDebugEnabled()) {
				System.out.print("Response SOAP Message:");
				response.writeTo(System.out);
			}
			
			SOAPBody replybody = response.getSOAPPart().getEnvelope().getBody();
			
			if (replybody != null) {
				if (replybody.hasFault()) {
					throw new Exception(replybody.getFault().getFaultString());
				}
				
				if (loggerSOAP.isDebugEnabled()) {
					DumpSOAPElement(replybody, 0);
				}
			}
		} catch (SOAPException ex) {
			logger.error("SOAP Exception: " + ex);
		} catch (Exception ex) {
			logger.error("Could not retrieve ticket information from trouble ticketing system.");
			logger.error(ex);
		} finally {
			if (s != null) {
				s.close();
			}
		}
		
		return ticket;
	}
	
	/**
	 * Delegates using the ticket's id, so the ticket must be non-null and carry an id.
	 */
	public ITroubleTicket updateTicketHistory(ITroubleTicket ticket, String message) {
		return updateTicketHistory(ticket.getTicketId(), message);
	}

}
