/*
 * Sends mail through Email to a GreenMail server that the rule starts for each test, with SMTP,
 * SMTPS and IMAP endpoints, and then reads back what arrived. GreenMail stores one copy per
 * recipient, so the received count equals the number of TO, CC and BCC addresses. setUp replaces
 * the JVM-wide default SSLContext with one built on GreenMail's DummyTrustManager; tearDown
 * restores it and clears mail.imap.port, since both are process-wide and would otherwise leak into
 * later tests. printed captures standard output for the paths that report by printing.
 */
package com.elranix.interlock.interlockd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

public class EmailTest {
	private static final String SUBJECT = "GLAM - Unsafe locks Notification";
	/**
	 * The port of GreenMail's test SMTP setup as text, because Email takes its port as a String.
	 */
	private static final String SMTP = String.valueOf(ServerSetupTest.SMTP.getPort());

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.SMTPS, ServerSetupTest.IMAP });

	private SSLContext m_defaultSsl;

	@Before
	public void setUp() throws Exception {
		// Registers the account that the Email instances log in as and send from.
		greenMail.setUser("alice@localhost", "alice@localhost", "secret");
		// GreenMail's SMTPS certificate is self-signed: trust it for the TLS path.
		m_defaultSsl = SSLContext.getDefault();
		SSLContext trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] { new DummyTrustManager() }, null);
		SSLContext.setDefault(trustAll);
	}

	@After
	public void tearDown() {
		SSLContext.setDefault(m_defaultSsl);
		System.clearProperty("mail.imap.port");
	}

	private static Email email(String password, String port, String tls, String auth, String plainText, String cc) {
		// Fixes the sender account and host. The other settings pass as text: "true" or "false"
		// for TLS, authentication and plain-text mode, and a CC list or "none".
		return new Email("alice@localhost", password, "localhost", port, tls, auth, plainText, cc);
	}

	private static String recipients(MimeMessage msg, Message.RecipientType type) throws Exception {
		// Returns null when the header is absent, so an absent header can be checked with
		// assertNull.
		return msg.getRecipients(type) == null ? null : Arrays.toString(msg.getRecipients(type));
	}

	@Test
	public void sendOnPlainPathWithAuthenticationReachesToAndCc() throws Exception {
		email("secret", SMTP, "false", "true", "false", "carol@localhost,dave@localhost").send("bob@localhost", "Lock 12 unsafe");

		MimeMessage[] received = greenMail.getReceivedMessages();
		// Three deliveries: bob by TO, plus carol and dave by CC.
		assertEquals(3, received.length);
		assertEquals(SUBJECT, received[0].getSubject());
		assertEquals("Lock 12 unsafe", GreenMailUtil.getBody(received[0]));
		assertEquals("[alice@localhost]", Arrays.toString(received[0].getFrom()));
		assertEquals("[bob@localhost]", recipients(received[0], Message.RecipientType.TO));
		assertEquals("[carol@localhost, dave@localhost]", recipients(received[0], Message.RecipientType.CC));
	}

	@Test
	public void sendWithAuthenticationAndWrongPasswordDeliversNothing() {
		email("wrong", SMTP, "false", "true", "false", "none").send("bob@localhost", "Lock 12 unsafe");
		// The rejected login leaves the server empty, and send returns without throwing to the
		// test.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void sendOnPlainPathWithoutAuthenticationTakesAnAddressList() throws Exception {
		// plain_text=true: the recipient text may list several addresses and the sender comes
		// from the session.
		email("wrong", SMTP, "false", "false", "true", "none").send("bob@localhost,erin@localhost", "Lock 7 unsafe");

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		assertEquals("[bob@localhost, erin@localhost]", recipients(received[0], Message.RecipientType.TO));
		// A CC value of "none" produces no CC header.
		assertNull(recipients(received[0], Message.RecipientType.CC));
		assertEquals("[alice@localhost]", Arrays.toString(received[0].getFrom()));
	}

	@Test
	public void sendOnTlsPathAuthenticatesOverSmtps() throws Exception {
		String smtps = String.valueOf(ServerSetupTest.SMTPS.getPort());
		email("secret", smtps, "true", "true", "false", "carol@localhost").send("bob@localhost", "Lock 3 unsafe");

		MimeMessage[] received = greenMail.getReceivedMessages();
		// bob and carol both receive it: the CC list also applies on the SMTPS path.
		assertEquals(2, received.length);
		assertEquals("[carol@localhost]", recipients(received[0], Message.RecipientType.CC));

		// Plain-text mode takes the sender from the session: the account, not the OS user.
		email("secret", smtps, "true", "true", "true", "none").send("erin@localhost", "Lock 4 unsafe");
		// Reads erin's stored inbox rather than the received list, which also holds the earlier
		// two messages.
		assertEquals("[alice@localhost]", Arrays.toString(inbox("erin@localhost").get(0).getMimeMessage().getFrom()));
	}

	@Test
	public void sendUnSecureUsesFixedSubjectAndGreeting() throws Exception {
		// TLS and CC settings are ignored here.
		email("secret", SMTP, "true", "false", "false", "carol@localhost").sendUnSecure("bob@localhost", "test");

		MimeMessage[] received = greenMail.getReceivedMessages();
		// Only one delivery, even though carol is configured as CC.
		assertEquals(1, received.length);
		assertEquals("JavaMail hello world example", received[0].getSubject());
		assertEquals("[alice@localhost]", Arrays.toString(received[0].getFrom()));
		// The body joins the fixed greeting and the given text with a CRLF and a space.
		assertEquals("Hello, world!\r\n test", GreenMailUtil.getBody(received[0]));
	}

	@Test
	public void sendListMailsEachItemToItsAddressesAsBcc() throws Exception {
		MessageItem first = new MessageItem(Arrays.asList("bob@localhost", "erin@localhost"), "Lock 1 unsafe");
		first.setMsgHeader("Site 100");
		MessageItem second = new MessageItem("Lock 2 unsafe");
		second.setMsgHeader("Site 200");
		second.addEmailAddress("frank@localhost");

		// Each MessageItem becomes its own message: the first to bob and erin, the second to
		// frank, both with carol in CC.
		email("secret", SMTP, "false", "true", "false", "carol@localhost").send(Arrays.asList(first, second));

		// 5 is bob, erin and frank, plus carol once for each item.
		assertEquals(5, greenMail.getReceivedMessages().length);
		MimeMessage bob = inbox("bob@localhost").get(0).getMimeMessage();
		// The body is the item header, a CRLF, then the item text.
		assertEquals("Site 100\r\nLock 1 unsafe", GreenMailUtil.getBody(bob));
		// Item addresses travel as BCC, so the delivered copy has neither a TO nor a BCC header.
		assertNull(recipients(bob, Message.RecipientType.TO));
		assertNull(recipients(bob, Message.RecipientType.BCC));
		assertEquals("[carol@localhost]", recipients(bob, Message.RecipientType.CC));
		assertEquals(1, inbox("erin@localhost").size());
		assertEquals("Site 200\r\nLock 2 unsafe", GreenMailUtil.getBody(inbox("frank@localhost").get(0).getMimeMessage()));
		assertEquals(2, inbox("carol@localhost").size());
	}

	@Test
	public void interlockInitAndRunPrintTheForwardedMessagesOfTheInbox() throws Exception {
		GreenMailUtil.sendTextEmail("alice@localhost", "ops@localhost", "Fwd: FW: gate 123456 open", "Please check", ServerSetupTest.SMTP);
		GreenMailUtil.sendTextEmail("alice@localhost", "ops@localhost", "Weekly report", "Nothing", ServerSetupTest.SMTP);
		// Points the IMAP client at GreenMail's test port; tearDown clears the property again.
		System.setProperty("mail.imap.port", String.valueOf(ServerSetupTest.IMAP.getPort()));
		Interlock interlock = new Interlock();
		for (String[] p : new String[][] { { "from_addr", "alice@localhost" }, { "password", "secret" }, { "host", "localhost" }, { "starttls", "false" } }) {
			interlock.props.setProperty(p[0], p[1]);
		}
		interlock.init();

		String out = printed(interlock::run);

		assertTrue(out, out.contains("Found 1 matching messages."));
		assertTrue(out, out.contains("Subject: Fwd: FW: gate 123456 open"));
		assertTrue(out, out.contains("Please check"));
		// The second mail, whose subject is not a forwarded one, is left out of the listing.
		assertTrue(out, !out.contains("Weekly report"));
	}

	@Test
	public void checkReportsAMissingFolder() {
		System.setProperty("mail.imap.port", String.valueOf(ServerSetupTest.IMAP.getPort()));
		String out = printed(() -> email("secret", SMTP, "false", "true", "false", "none").check("Archive"));
		// Splitting on any line break makes this message the only line of output that the
		// assertion accepts.
		assertArrayEquals(new String[] { "Folder does not exist." }, out.trim().split("\\R"));
	}

	private List<StoredMessage> inbox(String address) throws Exception {
		GreenMailUser user = greenMail.getUserManager().getUserByEmail(address);
		// Reads GreenMail's own store for that user, so each recipient's copy can be checked on
		// its own.
		return greenMail.getManagers().getImapHostManager().getInbox(user).getMessages();
	}

	static String printed(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Sends everything r prints through System.out into buf.
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			// Restored in finally, so a Runnable that throws does not leave System.out captured
			// for later tests.
			System.setOut(old);
		}
		return buf.toString();
	}
}
