/*
 * Sends SOAP requests to one configured endpoint and applies connect and read timeouts to each
 * connection it opens. initialize must run before call, since it creates the SOAP connection and
 * builds the endpoint URL. call then posts each request to that endpoint, or to the raw URL string
 * if no endpoint was built. close releases the connection.
 */
package com.elranix.interlock.ticket.interlock.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

public class FootprintSession {
    private static final Logger logger = Logger.getLogger(FootprintSession.class);

    private String m_Url;

    private String m_Username;

    private String m_Password;

    /**
     * Milliseconds, as URLConnection expects, so 15 * 1000 is 15000 ms; a value of zero means no
     * timeout.
     */
    private int connectTimeout = 15 * 1000; // 15 seconds

    private int readTimeout = 15 * 1000; // 15 seconds

    private URL urlEndpoint;
    
    public FootprintSession() {

    }
    
    private SOAPConnection m_SoapConnection;

    public void initialize(String username, String password, String url)
            throws SOAPException {
        m_Url = url;
        m_Username = username;
        m_Password = password;

        // Create the SOAPConnection
        SOAPConnectionFactory soapFactory = SOAPConnectionFactory.newInstance();
        m_SoapConnection = soapFactory.createConnection();

        // Define an endpoint whose connections use the configured timeouts
        try {
            // A custom stream handler is how the timeouts reach the connection, because
            // SOAPConnection.call only receives a URL and opens it itself.
            urlEndpoint = new URL(null, m_Url, new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u)
                        throws IOException {
                    // Rebuilding the URL from its string gives it the default protocol handler, so
                    // opening the clone does not come back into this handler.
                    URL clone = new URL(u.toString());
                    URLConnection connection = clone.openConnection();
                    // The fields are read each time a connection opens rather than when the
                    // handler is built, so later setConnectTimeout or setReadTimeout calls affect
                    // the next call.
                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(readTimeout);
                    return connection;
                }
            });
        } catch (MalformedURLException ex) {
            logger.error("Maformed URL, create default URL endpoint.");
            logger.error(ex);
            // Fallback with the default handler and no timeouts. If it also fails, initialize
            // throws, so no call goes to an earlier endpoint.
            try {
                urlEndpoint = new URL(m_Url);
            } catch (MalformedURLException fallbackEx) {
                logger.error("Could not create default URL endpoint.");
                throw new SOAPException("Could not create default URL endpoint.", fallbackEx);
            }
        }
    }

    public void initialize(ConnectionConfig cfg) throws SOAPException {
        // Passes the config's values in the username, password, url order that initialize expects.
        this.initialize(cfg.getUserName(), cfg.getPassword(), cfg.getUrl());
    }

    public String getUrl() {
        return m_Url;
    }

    /**
     * The endpoint that call uses was built from the URL at initialize time, so changing the URL
     * here does not redirect calls until initialize runs again.
     */
    public void setUrl(String m_Url) {
        this.m_Url = m_Url;
    }

    public String getUsername() {
        return m_Username;
    }

    public void setUsername(String m_Username) {
        this.m_Username = m_Username;
    }

    public String getPassword() {
        return m_Password;
    }

    public void setPassword(String m_Password) {
        this.m_Password = m_Password;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public SOAPConnection getSoapConnection() {
        return m_SoapConnection;
    }
    
    public SOAPMessage call(SOAPMessage request) throws SOAPException {
        // urlEndpoint is set only by initialize; when it is null, the string overload sends to
        // m_Url without the custom timeout handler.
        if (urlEndpoint == null) {
            return m_SoapConnection.call(request, m_Url);
        }
        else {
            return m_SoapConnection.call(request, urlEndpoint);
        }
    }

    /**
     * Any SOAPException from closing is discarded; before initialize the connection is null and
     * nothing happens.
     */
    public void close() {
        try {
            if (m_SoapConnection != null) {
                m_SoapConnection.close();
            }
        } catch (SOAPException ex) {
        }
    }
}
