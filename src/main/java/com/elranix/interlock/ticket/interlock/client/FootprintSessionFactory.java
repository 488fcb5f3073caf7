package com.elranix.interlock.ticket.interlock.client;

import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.exception.InterlockInitializationException;

import javax.xml.soap.SOAPException;

public class FootprintSessionFactory {
    /*
     * the object that contains the configuration.
     */
    private static InterlockConfig m_FootprintConfig = null;

    /**
     * create the session.
     * 
     * @return session object
     * @throws InterlockInitializationException if the factory was not initialized
     * @throws SOAPException if the SOAP connection cannot be created
     */
    public static FootprintSession createSession()
            throws InterlockInitializationException, SOAPException {
        // initialize(InterlockConfig) must have run first. The config is static and shared by
        // every session created here.
        if (null == m_FootprintConfig) {
            throw new InterlockInitializationException();
        }
        // Each call builds a new session with its own SOAPConnection, which the caller closes.
        FootprintSession s = new FootprintSession();

        s.initialize(m_FootprintConfig.getUserName(), m_FootprintConfig.getPassword(),
                m_FootprintConfig.getUrl());
        return s;
    }

    /**
     * Initialize the component.
     * 
     * @param config
     *            object that contains the configuration.
     * @throws NullPointerException if config is null
     */
    public static void initialize(InterlockConfig config) {
        if (null == config) {
            throw new NullPointerException("Configuration cannot be null!");
        }
        // Replacing the config affects only sessions created afterwards.
        m_FootprintConfig = config;
    }

    /**
     * return the URL used to establish a connection to the server.
     * 
     * @return String representation of the URL
     */
    public static String getUrl() {
        // Returns an empty string rather than throwing when not yet initialized.
        if (null == m_FootprintConfig) {
            return "";
        }
        return m_FootprintConfig.getUrl();
    }
}
