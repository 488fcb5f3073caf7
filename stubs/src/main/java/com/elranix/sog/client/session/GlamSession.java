/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.session;

import com.elranix.sog.client.config.GlamConfig;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.api.json.JSONConfiguration;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A connection to the GLAM server: a Jersey client that maps POJOs to JSON, logging in with the
 * configured user, and the mapper replies are read with.
 */
public class GlamSession {

    private String m_Url = null;
    private Client m_Client = null;
    private ObjectMapper m_Mapper = null;

    /** Keeps the URL of the GLAM server the sessions were last initialised for. */
    public static class GlamSessionFactory {

        private static volatile String s_Url = null;

        public static String getUrl() {
            return s_Url;
        }
    }

    public void initialize(GlamConfig config) {
        m_Url = config.getUrl();
        GlamSessionFactory.s_Url = m_Url;

        ClientConfig cc = new DefaultClientConfig();
        cc.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        m_Client = Client.create(cc);
        if (config.getUserName() != null) {
            m_Client.addFilter(new HTTPBasicAuthFilter(config.getUserName(),
                    config.getPassword() == null ? "" : config.getPassword()));
        }

        m_Mapper = new ObjectMapper();
        m_Mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public String getUrl() { return m_Url; }
    public Client getClient() { return m_Client; }
    public ObjectMapper getMapper() { return m_Mapper; }

    public void close() {
        if (m_Client != null) {
            m_Client.destroy();
        }
    }
}
