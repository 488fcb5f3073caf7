/*
 * Talks to an HTTP SMS gateway: every call opens a fresh connection to the default endpoint, or to
 * the one in the sms.portal.url system property, writes URL-encoded form parameters carrying the
 * stored username and password, then reads the whole reply as text. send posts a sendparam request
 * and reports only whether the exchange completed. getMessages posts a repliesparam request with
 * the last seen id and turns the XML reply into RecieveSms objects. The credentials are the only
 * state kept between calls and are read afresh on each one.
 */
package com.elranix.interlock.sms.core;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SmsPortal implements ISmsProvider {
	/**
	 * Used only when the sms.portal.url system property is unset; the property is read anew on
	 * every call, so it can be changed at runtime.
	 */
	public static final String MY_MOBILE_API_URL = "http://www.mymobileapi.com/api5/http5.aspx?";

	/**
	 * Both credentials are sent in every request body; a null value goes out as the literal text
	 * null because encodeParam passes it through String.valueOf.
	 */
	public String username;

	public String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public SmsPortal() {
	}

	public SmsPortal(String username, String password) {
		super();
		this.username = username;
		this.password = password;

	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.ISmsProvider#send(com.elranix.interlock.sms.core.ISendSms)
	 */
	@Override
	public boolean send(ISendSms isms) {
		URL url = null;
		try {
			// Create a new URL object with the SMS API address.
			url = new URL(System.getProperty("sms.portal.url", MY_MOBILE_API_URL));

			// Create a new URLConnection object with the given URL.
			URLConnection urlConnection = url.openConnection();

			// Output must be enabled before getOutputStream is called, or the connection refuses
			// to give a stream; for HTTP this also makes the request a POST.
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			// Open a writer to set parameters.
			OutputStream os = urlConnection.getOutputStream();
			os = new BufferedOutputStream(os);
			OutputStreamWriter osW = new OutputStreamWriter(os, "8859_1");

			// Each value is URL-encoded before joining, so characters such as & or = in the
			// message body cannot break the parameter list; example: a body of a&b is sent as
			// data1=a%26b.
			String parms = "Type=sendparam&username=" + encodeParam(this.username) + "&password="
					+ encodeParam(this.password) + "&numto=" + encodeParam(isms.getMessageTo()) + "&data1="
					+ encodeParam(isms.getMessageBody());

			// Write the set parameters to the OutputStreamWriter.
			osW.write(parms);

			// Flush and close the writer to send the request.
			osW.flush();
			// Closing flushes the buffered stream into the connection; the body must be complete
			// before getInputStream, which sends the request and waits for the reply.
			osW.close();

			// For an HTTP connection an error status such as 500 makes this throw IOException,
			// which lands in the IOException catch and yields false.
			InputStream is = urlConnection.getInputStream();

			String response = getStringFromInputStream(is);

			System.out.println("Returnstring is " + response);
			// True means only that a reply body was read; its content is printed, not checked, so
			// a reply reporting a rejected message still returns true.
			return true;

		} catch (MalformedURLException ex) {
			// The message always names the default constant, even when the system property chose
			// another URL.
			System.out.println("The URL is malformed. " + MY_MOBILE_API_URL);
			ex.printStackTrace();
		}

		catch (IOException ex) {
			System.out.println("An IO Exception has occured.");
			ex.printStackTrace();
		}

		/*
		 * This last catch is here to serve as a debug catch. We will be able to
		 * see if there are any outstanding erros we are not catching
		 */
		catch (Exception e) {
			System.out.append(e.getMessage());
			e.printStackTrace();
		}
		// Reached only through one of the catches above.
		return false;
	}

	/**
	 * Converts any value with String.valueOf before encoding, so a BigInteger id becomes its
	 * decimal digits and null becomes the four letters null.
	 */
	private static String encodeParam(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "8859_1");
	}

	// convert InputStream to String
	private static String getStringFromInputStream(InputStream is) {

		// Reads the reply line by line with the platform default charset; readLine strips line
		// breaks and the lines are joined with nothing between them, so a reply of two lines a and
		// b comes back as ab. An IOException mid-read is printed and the text read so far is
		// returned.
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the connection stream it wraps.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.ISmsProvider#getMessages(java.lang.Object)
	 */
	@Override
	public List<IReceiveSms> getMessages(Object lastId) {
		List<IReceiveSms> returnList = null;
		URL url = null;
		// The cast happens outside the try, so a lastId that is not a BigInteger throws
		// ClassCastException to the caller instead of returning null; a null lastId passes and is
		// sent as id=null.
		BigInteger id = (BigInteger) lastId; 
		try {
			// Create a new URL object with the SMS API address.
			url = new URL(System.getProperty("sms.portal.url", MY_MOBILE_API_URL));

			// Create a new URLConnection object with the given URL.
			URLConnection urlConnection = url.openConnection();

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			// Open a writer to set parameters.
			OutputStream os = urlConnection.getOutputStream();
			os = new BufferedOutputStream(os);
			OutputStreamWriter osW = new OutputStreamWriter(os, "8859_1");

			// Cols_Returned asks for exactly the four child elements read from each data element
			// below.
			String parms = "Type=repliesparam&username=" + encodeParam(this.username) + "&password=" + encodeParam(this.password)+"&id="+encodeParam(id)+"&Cols_Returned=replyid,receiveddata,numfrom,received" ;


			// Write the set parameters to the OutputStreamWriter.
			osW.write(parms);

			// Flush and close the writer to send the request.
			osW.flush();
			osW.close();

			InputStream is = urlConnection.getInputStream();

			String response = getStringFromInputStream(is);
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        // Reject DOCTYPE declarations to prevent external entity resolution.
	        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	      
	        // The text decoded with the default charset is re-encoded as UTF-8 bytes for the
	        // parser; a reply carrying a DOCTYPE fails parsing and ends in the generic catch with
	        // null.
	        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes("utf-8"))));
	       
	        Element docEle = doc.getDocumentElement();
	        
	        doc.getDocumentElement().normalize();
	       
	        NodeList nl = docEle.getChildNodes();
	      
	        // Only direct children of the root are scanned; a root with no child nodes at all
	        // leaves returnList null, while one holding only whitespace or other elements gives an
	        // empty list.
	        if (nl != null && nl.getLength() > 0) {   
	        	returnList = new ArrayList<IReceiveSms>();
	            for (int i = 0; i < nl.getLength(); i++) {      
	                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
	                    Element el = (Element) nl.item(i);
	                  	// The name match is a case-sensitive substring test, so data and metadata
	                  	// both qualify but Data does not.
	                  	if (el.getNodeName().contains("data")) {
	                		// These four lookups sit outside the inner try: if any tag is missing,
	                		// item(0) is null, the NullPointerException reaches the outer catch
	                		// and the whole list is discarded.
	                		String replyid  =  el.getElementsByTagName("replyid").item(0).getTextContent();
	                		String receiveddata  =  el.getElementsByTagName("receiveddata").item(0).getTextContent();
	                		String numfrom  =  el.getElementsByTagName("numfrom").item(0).getTextContent();
	                		String received  =  el.getElementsByTagName("received").item(0).getTextContent();
	                       	// Expects day, English month abbreviation and four-digit year
	                       	// separated by slashes, then a space and 24-hour time; a new formatter
	                       	// per element avoids sharing SimpleDateFormat state.
	                       	SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH); 
	                		
	                		try {
	                			// A non-numeric replyid throws NumberFormatException into the last
	                			// inner catch, which drops just this message and keeps the rest.
	                			BigInteger ireplyid = new BigInteger(replyid);
								Date date = formatter.parse(received);
								RecieveSms  sms = new RecieveSms(numfrom, receiveddata, ireplyid, date);
								returnList.add(sms);
							} catch (ParseException e) {
								e.printStackTrace();
								// Only the date failed here, since replyid already parsed above,
								// so the message is kept with a null date.
								returnList.add(new RecieveSms(numfrom, receiveddata, new BigInteger(replyid), null));
							} catch (Exception e) {
								e.printStackTrace();
							}

	                	 }    
	                }
	            }
	        }

	        
			System.out.println("Returnstring is " + response);

		} catch (MalformedURLException ex) {
			System.out.println("The URL is malformed. " + MY_MOBILE_API_URL);
			ex.printStackTrace();
		}

		catch (IOException ex) {
			System.out.println("An IO Exception has occured.");
			ex.printStackTrace();
		}

		/*
		 * This last catch is here to serve as a debug catch. We will be able to
		 * see if there are any outstanding erros we are not catching
		 */
		catch (Exception e) {
			System.out.append(e.getMessage());
			e.printStackTrace();
			// An exception thrown inside the loop would otherwise return a partly filled list;
			// clearing it makes every failure path return null.
			returnList = null;
		}
		// Null means a failure or a childless root; otherwise the messages are in reply order.
		return returnList;
	}

}
