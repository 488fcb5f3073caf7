/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.service;

import com.elranix.glam.api.EventLogStaticLock;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/** The event logs of the (static) locks on GLAM. */
public class StaticLockLogService extends BaseService {

    public StaticLockLogService(GlamSession session) {
        super(session);
    }

    /**
     * GET /log/static/?limit&offset&lockId[&objHolderId]&start&end&types: one page of the lock's
     * events from start to end (epoch seconds, inclusive) whose type is one of the comma-separated
     * types, newest first; objHolderId null means any holder. Null when the call is not a success.
     */
    public List<EventLogStaticLock> getLogEntries(int limit, int offset, String lockId, String objHolderId,
            int start, int end, String types) throws IOException {
        WebResource webresource = resource("/log").path("/static").path("/")
                .queryParam("limit", Integer.toString(limit))
                .queryParam("offset", Integer.toString(offset))
                .queryParam("lockId", lockId)
                .queryParam("start", Integer.toString(start))
                .queryParam("end", Integer.toString(end));
        if (objHolderId != null) {
            webresource = webresource.queryParam("objHolderId", objHolderId);
        }
        if (types != null) {
            webresource = webresource.queryParam("types", types);
        }
        String str = webresource.type("application/json").accept("application/json").get(String.class);
        Result<PaginationList<EventLogStaticLock>> result =
                read(str, new TypeReference<Result<PaginationList<EventLogStaticLock>>>() { });
        if (result != null && success(result) && result.getResult() != null) {
            return result.getResult().getList();
        }
        return null;
    }
}
