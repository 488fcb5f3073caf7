/*
 * Runs SmsPortal against SmsProviderStandIn, a local HTTP server loaded from stubs/data/sms.json,
 * by pointing the sms.portal.url system property at it before each test and clearing it
 * afterwards. One test sends a message and reads back the replies after an id, one stops the
 * server to see what failures return, and two check that SendSms and RecieveSms convert phone
 * numbers the same way.
 */
package com.elranix.interlock.sms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.sms.SmsProviderStandIn;

public class SmsPortalTest {
	private SmsProviderStandIn m_provider;

	@Before
	public void setUp() throws Exception {
		m_provider = SmsProviderStandIn.start(0, "stubs/data/sms.json");
		// Set before any SmsPortal is created in a test; tearDown clears it so later tests in the
		// same JVM do not inherit it.
		System.setProperty("sms.portal.url", "http://localhost:" + m_provider.getPort() + "/api5/http5.aspx?");
	}

	@After
	public void tearDown() {
		m_provider.stop();
		System.clearProperty("sms.portal.url");
	}

	@Test
	public void sendThenGetMessagesAnswersTheRepliesAfterTheId() throws Exception {
		SmsPortal portal = new SmsPortal("user", "pass");
		assertTrue(portal.send(new SendSms(SendSms.convertPhoneNumberToGlobal("(082) 555 0101"), "Gate 123456 & <lock 7>, declined.")));

		// Asks for messages after id 1: id 2 comes from the data file and id 3 is the message just
		// sent, in that order.
		List<IReceiveSms> replies = portal.getMessages(BigInteger.ONE);

		assertEquals(2, replies.size());
		IReceiveSms fromFile = replies.get(0);
		assertEquals(BigInteger.valueOf(2), fromFile.getMessageId());
		assertEquals("+27839876543", fromFile.getMessageFrom());
		assertEquals("NO", fromFile.getMessageBody());
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).parse("05/01/2024 10:20:00"), fromFile.getMessageDate());
		IReceiveSms sent = replies.get(1);
		assertEquals(BigInteger.valueOf(3), sent.getMessageId());
		assertEquals("+27825550101", sent.getMessageFrom());
		// The body with &, < and > comes back unchanged, so the send and receive paths encode and
		// decode it.
		assertEquals("Gate 123456 & <lock 7>, declined.", sent.getMessageBody());
	}

	@Test
	public void unreachableProviderGivesNoMessagesAndSendReturnsFalse() {
		m_provider.stop();
		SmsPortal portal = new SmsPortal("user", "pass");
		// With the server down, send returns false and getMessages returns null, not an empty
		// list.
		assertFalse(portal.send(new SendSms("+27825550101", "text")));
		assertNull(portal.getMessages(BigInteger.ZERO));
	}

	@Test
	public void convertPhoneNumberToGlobalKeepsTheLastNineDigitsAfterPlus27() {
		// Non-digits are dropped and the last nine digits follow "+27"; for example
		// "0027825550101" ends in 825550101 and becomes "+27825550101".
		for (String local : new String[] { "0825550101", "(082) 555 0101", "+27 82 555 0101", "0027825550101" }) {
			assertEquals(local, "+27825550101", SendSms.convertPhoneNumberToGlobal(local));
			assertEquals(local, "+27825550101", RecieveSms.convertPhoneNumberToGlobal(local));
		}
	}

	@Test
	public void convertPhoneNumberToGlobalLeavesNineDigitsOrFewerAsGiven() {
		// Nine digits or fewer come back exactly as given, punctuation included, so "(12) 345" and
		// "" are unchanged.
		for (String shortNumber : new String[] { "825550101", "(12) 345", "" }) {
			assertEquals(shortNumber, SendSms.convertPhoneNumberToGlobal(shortNumber));
			assertEquals(shortNumber, RecieveSms.convertPhoneNumberToGlobal(shortNumber));
		}
	}
}
