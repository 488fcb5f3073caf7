/*
 * Sets up and tears down the HTTP client that Interlock services share. initialize checks the
 * config, builds one Jackson mapper, registers that same mapper as the client's JSON provider and
 * adds Basic auth when a user name is given. The getters then hand out the URL, client and mapper,
 * and close releases the client; before initialize they all return null.
 */
package com.elranix.interlock.client.session;

import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.exception.InterlockInitializationException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.api.json.JSONConfiguration;

import org.apache.log4j.Logger;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * One connection to the Interlock REST server: the base URL, a Jersey client that sends and reads
 * JSON (with the configured credentials as HTTP Basic auth) and the mapper the services parse
 * replies with. initialize must be called before use, close when done.
 */
public class InterlockSession {

    private static final Logger logger = Logger.getLogger(InterlockSession.class);

    private String          m_Url       = null;
    private Client          m_Client    = null;
    private ObjectMapper    m_Mapper    = null;

    public InterlockSession() {}

    /**
     * Throws InterlockInitializationException when the config or its URL is missing.
     */
    public void initialize(InterlockConfig config) {

        // A null config, a null URL and an empty URL all throw here. A URL made only of spaces
        // passes, since only isEmpty is tested.
        if(config == null || config.getUrl() == null || config.getUrl().isEmpty()) {
            throw new InterlockInitializationException("Interlock URL not configured");
        }

        m_Url = config.getUrl();
        m_Mapper = new ObjectMapper();
        // Replies carrying fields the api beans lack are still parsed instead of failing.
        m_Mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        ClientConfig clientConfig = new DefaultClientConfig();
        clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        // Registers the mapper built above, so the client's JSON handling and the services' own
        // parsing share one configuration.
        clientConfig.getSingletons().add(new JacksonJsonProvider(m_Mapper));
        m_Client = Client.create(clientConfig);

        if(config.getUserName() != null) {
            // Basic auth is added only when a user name is set; a missing password is sent as the
            // empty string.
            m_Client.addFilter(new HTTPBasicAuthFilter(config.getUserName(), config.getPassword() == null ? "" : config.getPassword()));
        }

        if(logger.isDebugEnabled()) {
            logger.debug("Interlock session to " + m_Url);
        }
    }

    public String getUrl() {
        return m_Url;
    }

    public Client getClient() {
        return m_Client;
    }

    public ObjectMapper getMapper() {
        return m_Mapper;
    }

    /**
     * Releases the client; safe to call more than once.
     */
    public void close() {
        if(m_Client != null) {
            m_Client.destroy();
            // Afterwards getClient returns null until initialize runs again.
            m_Client = null;
        }
    }

}
