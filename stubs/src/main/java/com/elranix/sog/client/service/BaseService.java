/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.service;

import com.elranix.krest.base.Result;
import com.elranix.krest.base.StatusCode;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

/** What every GLAM service shares: the session it calls through and the reading of replies. */
public abstract class BaseService {

    protected GlamSession m_Session = null;

    public BaseService(GlamSession session) {
        m_Session = session;
    }

    /** OK, ACCEPTED and CREATED count as success. */
    public boolean success(Result result) {
        int code = result.getResultCode();
        return code == StatusCode.OK.getStatusCode() || code == StatusCode.ACCEPTED.getStatusCode()
                || code == StatusCode.CREATED.getStatusCode();
    }

    /** The session's server, with the path given. */
    protected WebResource resource(String path) {
        return m_Session.getClient().resource(m_Session.getUrl()).path(path);
    }

    /** Maps a JSON reply with the session's mapper. */
    protected <T> T read(String json, TypeReference<T> type) throws IOException {
        return m_Session.getMapper().readValue(json, type);
    }
}
