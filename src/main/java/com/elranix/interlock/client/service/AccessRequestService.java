/*
 * Wraps the access-request endpoints of the server at the session's URL. Each method builds a
 * Jersey resource from the session's client, sends and accepts JSON, reads the reply body as a
 * string and parses it with the session's mapper into a result envelope, then checks the status
 * code through the inherited success test. Failures the server reports come back as null or false,
 * while transport and parse errors reach the caller as exceptions.
 */
package com.elranix.interlock.client.service;

import com.elranix.interlock.api.AccessRequest;
import com.elranix.interlock.api.ISharedEnums;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.krest.base.ServiceResult;
import com.elranix.krest.manager.validator.ServiceErrorList;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class AccessRequestService extends BaseService {
    
    public AccessRequestService(InterlockSession session) {
        super(session);
    }
    
    /**
     * Returns the page's list only when the envelope parses and its code passes success, otherwise
     * null; with offset 0, limit 20 and no state the call goes to url/request/?offset=0&limit=20.
     */
    public List<AccessRequest> findAccessRequests(int offset, int limit, ISharedEnums.eProcessState reqState) throws IOException {
        
        List<AccessRequest>                         requests    = null;
        String                                      url         = m_Session.getUrl();
        String                                      str         = null;
        Result<PaginationList<AccessRequest>>       result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/request")
            .path("/")
                .queryParam("offset", Integer.toString(offset))
                .queryParam("limit", Integer.toString(limit));
        
        // A null state leaves the reqState parameter off the query entirely.
        if(reqState != null) {
            webresource = webresource.queryParam("reqState", reqState.toString());
        }
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .get(String.class);
        result = m_Session.getMapper().readValue(str, new TypeReference<Result<PaginationList<AccessRequest>>>() { });
        
        if(result != null && success(result)) {
            requests = result.getResult().getList();
        }
        
        return requests;
        
    }
    
    /**
     * Sends one request to be marked processed and returns true only when the reply passes success
     * and carries back a non-empty list.
     */
    public boolean updateAccessRequest(AccessRequest request) throws IOException {
        
        boolean                                                             updated     = false;
        String                                                              url         = m_Session.getUrl();
        String                                                              str         = null;
        ServiceResult<List<AccessRequest>, ServiceErrorList>                result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/request")
            .path("/state/processed");
        
        // The endpoint takes a list, so the single request is wrapped in a one-element list.
        List<AccessRequest> requests = new ArrayList();
        requests.add(request);
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .put(String.class, requests);
        result = m_Session.getMapper().readValue(str, new TypeReference<ServiceResult<List<AccessRequest>, ServiceErrorList>>() { });

        if (result != null && success(result) && result.getResult() != null && !result.getResult().isEmpty()) {
            updated = true;
        }
        
        return updated;
        
    }
    
}
