/*
 * Sends notification mail over SMTP and reads an IMAP folder, all with one account given to the
 * constructor, which turns its string flags into booleans and splits the CC string into a list.
 * Both send methods build fresh mail properties, pick session and transport by the TLS flag, and
 * attach recipients one address at a time or as parsed lists by the plain-text flag. They
 * overwrite the shared m_text field, and the single-address one also overwrites m_to. check
 * connects over IMAP with the same host and credentials, searches one folder by subject and prints
 * matches through printMessage.
 */
package com.elranix.interlock.interlockd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SubjectTerm;

import org.apache.log4j.Logger;

public class Email {   
    
    private static final Logger logger = Logger.getLogger(Email.class);
 	/**
 	 * Sender address; it is also the login user for SMTP and IMAP and the value of the mail.from
 	 * property.
 	 */
 	String d_email = "";
	String d_password = "";
	/**
	 * Mail server host, used for SMTP and, in check, for IMAP as well.
	 */
	String d_host = "";
	/**
	 * Port kept as text; in TLS mode it serves both as the SMTP port and as the SSL socket factory
	 * port.
	 */
	String d_port  = "";
        /**
         * Recipient string of the last single-address send; overwritten on each call.
         */
        String m_to  = "";
	/**
	 * Subject for every message built by both send methods; sendUnSecure sets its own.
	 */
	String m_subject  = "GLAM - Unsafe locks Notification";
	/**
	 * Body of the message being built; each send call and each list item overwrite it before use.
	 */
	String m_text  = "";
        /**
         * Raw flag strings kept from the constructor; the TLS branch copies the starttls and auth
         * strings into the mail properties unchanged.
         */
        String smtp_starttls = "";
        String smtp_auth = "";
        String plain_text = "";
        /**
         * Extra CC addresses, built only when includeCC is true and otherwise left null, so every
         * loop over it is guarded by includeCC.
         */
        private List<String> ccList;
        /**
         * True only when starttls was the text true in any case; selects the SSL socket setup, the
         * authenticator session and Transport.send, and turns on SSL for IMAP in check.
         */
        private boolean useTlsmode;
        /**
         * Read only on the non-TLS path, where it decides whether connect is given the host and
         * credentials.
         */
        private boolean useAuthenticate;
        /**
         * Picks how recipients are attached: false parses each address singly with
         * InternetAddress, true lets the message parse comma-separated strings.
         */
        private boolean usePlainText;
        private boolean includeCC;
        
        /**
         * Uppercase content-type markers that printMessage looks for inside a body part's content
         * type.
         */
        private static final String CONTENT_TYPE_TEXT_PLAIN = "TEXT/PLAIN";
	private static final String CONTENT_TYPE_TEXT_HTML = "TEXT/HTML";   
        
	public Email(String from_addr, String password, String host, String port, String starttls, String auth, String plainText, String cc) {
		d_email = from_addr;
                d_password = password;
		d_host = host;
		d_port = port;
                smtp_auth = auth;
                smtp_starttls = starttls;
                plain_text = plainText;
                // cc must be non-null, since equalsIgnoreCase is called on it directly; the value
                // none in any case turns CC off.
                includeCC = ! cc.equalsIgnoreCase("none");
                if (includeCC) {
                    ccList = new ArrayList<>();
                    // Splits on commas with no trimming: the string p,q gives the two entries p
                    // and q, a doubled comma adds no empty entry, and spaces around a comma are
                    // kept.
                    StringTokenizer st = new StringTokenizer(cc,",");
                    while (st.hasMoreElements()) {
                        ccList.add(st.nextToken());
                    }
                }
                // Only the text true, in any case, sets a flag; yes or 1 leave it false.
                useTlsmode = smtp_starttls.equalsIgnoreCase("true");
                useAuthenticate = smtp_auth.equalsIgnoreCase("true");
                usePlainText = plain_text.equalsIgnoreCase("true");
	}
	
	/**
	 * Sends one message to toEmailAddr with the given body; any failure is logged and swallowed,
	 * so the caller gets neither a result nor an exception.
	 */
	public void send(String toEmailAddr, String message) {
		m_to = toEmailAddr;
                m_text = message;
		Properties props = new Properties();
		Session session = null;
			
                props.put("mail.from", d_email);
                // TLS mode opens an SSL socket straight away on the configured port, with fallback
                // to a plain socket turned off.
                if (useTlsmode) {
                    props.put("mail.smtp.user", d_email);
                    props.put("mail.smtp.host", d_host);
                    props.put("mail.smtp.port", d_port);
                    props.put("mail.smtp.starttls.enable",smtp_starttls);
                    props.put("mail.smtp.auth", smtp_auth);
                    props.put("mail.smtp.socketFactory.port", d_port);
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.put("mail.smtp.socketFactory.fallback", "false");
                } else {
                    // Plain SMTP setup; the login itself happens, if at all, in the explicit
                    // connect below.
                    props.setProperty("mail.transport.protocol", "smtp");
                    props.setProperty("mail.host", d_host);
                    props.setProperty("mail.smtp.port", d_port);
                    props.setProperty("mail.user", d_email);
                    props.setProperty("mail.password", d_password);	
                }
		
		try {
                    if (useTlsmode) {
			// The authenticator hands back d_email and d_password when the SMTP session asks for a
			// login.
			Authenticator auth = new SMTPAuthenticator();
			session = Session.getInstance(props, auth);
                    } else {
                        session = Session.getDefaultInstance(props);
                    }
			
                    MimeMessage msg = new MimeMessage(session);
                    msg.setText(m_text);
                    msg.setSubject(m_subject);
                    // Strict path: each address goes through an InternetAddress, which takes
                    // exactly one address, so m_to must hold a single address here.
                    if (!usePlainText) {
                        msg.setFrom(new InternetAddress(d_email));
                        msg.addRecipient(Message.RecipientType.TO, new InternetAddress(m_to));
                        if(includeCC) {
                            for (String emailCC : ccList) {
                                msg.addRecipient(Message.RecipientType.CC, new InternetAddress(emailCC));
                            }
                        }
                    }
                    else {
                        // With no argument, the sender is taken from the session's mail.from
                        // property, which holds d_email. addRecipients also
                        // parses a comma-separated list, so m_to may hold several addresses.
                        msg.setFrom();
                        msg.addRecipients(Message.RecipientType.TO,  m_to);
                        if(includeCC) {
                            for (String emailCC : ccList) {
                                msg.addRecipients(Message.RecipientType.CC,  emailCC);
                            }
                        }
                    }

                    // Transport.send opens its own connection from the session properties and
                    // authenticator, sends to all recipients and closes it.
                    if (useTlsmode) {
                        Transport.send(msg);                    
                    }
                    else {
                        Transport transport = session.getTransport();
                        // With auth on, connect logs in with the stored host, address and
                        // password; otherwise it connects using the session's host and port
                        // properties.
                        if (useAuthenticate) {
                            transport.connect (d_host, d_email, d_password);
                        }
                        else {
                            transport.connect ();
                        }
                        // The finally closes the transport even when sendMessage throws.
                        try {
                            transport.sendMessage(msg, msg.getAllRecipients());
                        } finally {
                            transport.close();
                        }
                    }

                } catch (Exception mex) {
                    // Any exception, address parsing included, ends up here and is only logged.
                    logger.error("ERROR : " + mex);
                }
	}
       	
        /**
         * Always logs in with the stored credentials over plain SMTP, whatever the TLS and auth
         * flags say, and sends a fixed subject with the body prefixed by a greeting line.
         */
        public void sendUnSecure(String toEmailAddr, String _message){
                Properties props = new Properties();
                props.setProperty("mail.transport.protocol", "smtp");
                props.put("mail.smtp.host", d_host);
                props.setProperty("mail.smtp.port", d_port);
                props.setProperty("mail.user", d_email);
                props.setProperty("mail.from", d_email);
                props.setProperty("mail.password", d_password);

                Session session = Session.getInstance(props, null);
                try {
                     MimeMessage msg = new MimeMessage(session);
                     msg.setFrom();
                     // setRecipients replaces any TO list and accepts a comma-separated string.
                     msg.setRecipients(Message.RecipientType.TO,toEmailAddr);
                     msg.setSubject("JavaMail hello world example");
                     msg.setText("Hello, world!\n " + _message);

                     Transport transport = session.getTransport();
                     transport.connect (d_host, d_email, d_password);
                     try {
                         transport.sendMessage(msg, msg.getAllRecipients());
                     } finally {
                         transport.close();
                     }
                }
                catch (MessagingException mex) {
                     // Only MessagingException is caught; the failure is printed to standard
                     // output rather than logged.
                     System.out.println("send failed, exception: " + mex);
                }
        }
        
        /**
         * Prints a header line for one message and then its body: a text body in full, and for
         * multipart content each part's content type followed by its text, a nested part count or
         * an INPUTSTREAM marker.
         */
        private void printMessage(Message message) throws MessagingException, IOException {
              String subject = message.getSubject();
              String mimeType = message.getContentType();
              Address[] from = message.getFrom();
              // Senders are joined with a trailing comma, so two senders p and q print as p,q, and
              // a message with no From prints nothing after the label.
              String fromAll = "";
              if (from != null) {
                  for (Address address : from) {
                      fromAll += address.toString()+",";
                  }
              }
              System.out.println("[" + message.getMessageNumber() + 
                                 "] Subject: " + subject +
                                 " MIME: " + mimeType +
                                 " From: " + fromAll);

              // Check if we got a text message or Multipart or InputStream message
              Object content = message.getContent();
              if (content instanceof String) {
                  System.out.println("STRING");
                  System.out.println((String)content);
              } else if (content instanceof Multipart) {
                   System.out.println("MULTIPART");
                   Multipart mp = (Multipart) content;
                   int partCount = mp.getCount();
                   for (int i = 0; i < partCount; i++ ) {
                       BodyPart bodyPart = mp.getBodyPart(i);
                       String bodyMimeType = bodyPart.getContentType(); 
                       System.out.println("Body MIME: " + bodyMimeType);
                       Object bodyContent = bodyPart.getContent();
                       if (bodyContent instanceof String) {
                           System.out.println("STRING");
                           String strBody = (String)bodyContent;
                           // All three branches print the same text; the content type only chooses
                           // the branch.
                           if (bodyMimeType.contains(CONTENT_TYPE_TEXT_PLAIN)) {
                               System.out.println(strBody);
                           } else if (bodyMimeType.contains(CONTENT_TYPE_TEXT_HTML)) {
                               System.out.println(strBody);
                           } else {
                               System.out.println(strBody);
                           }
                           
                       } else if (bodyContent instanceof Multipart) {
                           // A nested multipart is not walked; only its part count is printed.
                           Multipart bodyMultiPart = (Multipart) bodyContent;
                           System.out.println(bodyMultiPart.getCount());
                       } else if (bodyContent instanceof InputStream) {
                           System.out.println("INPUTSTREAM");
                       }
                   }
              }
          
        }        
        
        /**
         * Opens folderName over IMAP, prints every message whose subject contains the fixed
         * pattern, then closes folder and store; errors are printed, not thrown.
         */
        public void check(String folderName){
		// Get properties object
		Properties props = System.getProperties();
                // System.getProperties returns the live JVM properties, so this setting persists
                // for the whole process.
                if (useTlsmode) {
                    props.setProperty("mail.imap.ssl.enable", "true");
                }
		// Get a Session object

		Session session = Session.getInstance(props, null);

		// Get a Store object
		Store store;
		try {
                        // IMAP uses the same host and credentials as SMTP.
                        store = session.getStore("imap");

			// Connect 
			store.connect(d_host, d_email, d_password);

			// Open a Folder
			Folder folder = store.getFolder(folderName);
			// A missing folder closes the store and returns without printing any messages.
			if (folder == null || !folder.exists()) {
				System.out.println("Folder does not exist.");
				store.close();
				return;
			}

			// Open folder in read-write mode
               		folder.open(Folder.READ_WRITE);
               		// The finally closes the folder with expunge set, so messages flagged deleted
               		// are removed, and then closes the store, whatever the search or printing
               		// throws.
               		try {
	       		// Add messageCountListener to listen for new messages
               		folder.addMessageCountListener(new MessageCountAdapter() {
                     	// Runs for messages that arrive while the folder is open; each is printed,
                     	// and a print failure is shown without stopping the loop.
                     	public void messagesAdded(MessageCountEvent e) {
                     		Message[] msgs = e.getMessages();
                     		System.out.println("Got: " + msgs.length + " new messages...");

				// Just dump out the new messages
                     		for (int i = 0; i < msgs.length; i++) {
                     			System.out.println("Message ["+ msgs[i].getMessageNumber() + "]");
                                        try {
                                            printMessage(msgs[i]);
                                        } catch (MessagingException ex) {
                                            System.out.println(ex);
                                        } catch (IOException ex) {
                                            System.out.println(ex);
                                        }
				}
                     	}
              	});
			// Search for mail we are interested in
       			System.out.println("Find matching messages...");
                    // SubjectTerm matches messages whose subject contains this text.
                    String pattern = "Fwd: FW:";
                       // Get all messages that have a subject that contain the pattern
                     	SubjectTerm searchFilter = new SubjectTerm(pattern);
                     	Message[] filterMessages = folder.search(searchFilter);

                     	if (filterMessages != null) {
                     	       	System.out.println("Found "+ filterMessages.length + " matching messages.");
				// Dump out filtered messages
                               	for (int i = 0; i < filterMessages.length; i++) {
                                    printMessage(filterMessages[i]);
                               	}
                     	}
               		} finally {
                     	// Close connection 
                     	folder.close(true);
                     	store.close();
               		}
          	} catch (MessagingException mex){
             		System.out.println("send failed, exception: " + mex);
          	} catch (IOException ex){
            		System.out.println (ex);
        	}
   	}

    /**
     * Non-static inner class, so it reads the enclosing instance's d_email and d_password when the
     * session asks for a login.
     */
    private class SMTPAuthenticator extends javax.mail.Authenticator {

        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(d_email, d_password);
        }
    }

    /**
     * Each item becomes a separate message. Its addresses go in BCC so recipients do not see one
     * another, and the CC list is added to every message. Returns the items that failed to send.
     */
    List<MessageItem> send(List <MessageItem> messages) {
        // Items that throw while being built or sent are collected here and returned: with three
        // items where the second fails, the result holds just that second item, and an empty input
        // gives an empty result.
        List<MessageItem> failed = new ArrayList<>();
        if (logger.isDebugEnabled())
            logger.info("Sending email "+messages.size());
            // Each item gets its own properties, session and message, and a failure on one item
            // does not stop the rest.
            for (MessageItem msgItem : messages) {
                // The body is the item's toString output, kept in the shared m_text field.
                m_text = msgItem.toString();
        
		Properties props = new Properties();
		Session session = null;
			
                props.put("mail.from", d_email);
                if (useTlsmode) {
                    props.put("mail.smtp.user", d_email);
                    props.put("mail.smtp.host", d_host);
                    props.put("mail.smtp.port", d_port);
                    props.put("mail.smtp.starttls.enable",smtp_starttls);
                    props.put("mail.smtp.auth", smtp_auth);
                    props.put("mail.smtp.socketFactory.port", d_port);
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.put("mail.smtp.socketFactory.fallback", "false");
                } else {
                    props.setProperty("mail.transport.protocol", "smtp");
                    props.setProperty("mail.host", d_host);
                    props.setProperty("mail.smtp.port", d_port);
                    props.setProperty("mail.user", d_email);
                    props.setProperty("mail.password", d_password);	
                }
		
		try {
                    if (useTlsmode) {
			Authenticator auth = new SMTPAuthenticator();
			session = Session.getInstance(props, auth);
                    } else {
                        session = Session.getDefaultInstance(props);
                    }
			
                    MimeMessage msg = new MimeMessage(session);
                    msg.setText(m_text);
                    msg.setSubject(m_subject);
                    if (!usePlainText) {
                        msg.setFrom(new InternetAddress(d_email));
                        // Each entry goes through its own InternetAddress, so every entry must be
                        // one address; no TO recipient is set, only BCC and CC.
                        for (String emailAddr : msgItem.getEmailAddress()) {
                            msg.addRecipient(Message.RecipientType.BCC, new InternetAddress(emailAddr));
                        }
                        if(includeCC) {
                            for (String emailCC : ccList) {
                                msg.addRecipient(Message.RecipientType.CC, new InternetAddress(emailCC));
                            }
                        }
                    }
                    else {
                        msg.setFrom();
                        for (String emailAddr : msgItem.getEmailAddress()) {
                            // On the plain-text path each entry may itself be a comma-separated
                            // list.
                            msg.addRecipients(Message.RecipientType.BCC, emailAddr);
                        }
                        if(includeCC) {
                            for (String emailCC : ccList) {
                                msg.addRecipients(Message.RecipientType.CC, emailCC);
                            }
                        }
                    }

                    // Sending follows the same TLS and auth rules as the single-address send.
                    if (useTlsmode) {
                        Transport.send(msg);                    
                    }
                    else {
                        Transport transport = session.getTransport();
                        if (useAuthenticate) {
                            transport.connect (d_host, d_email, d_password);
                        }
                        else {
                            transport.connect ();
                        }
                        try {
                            transport.sendMessage(msg, msg.getAllRecipients());
                        } finally {
                            transport.close();
                        }
                    }


                } catch (Exception mex) {
                    System.out.println("ERROR: " + mex);
                    failed.add(msgItem);
                }
            }        
        return failed;
    }
};
