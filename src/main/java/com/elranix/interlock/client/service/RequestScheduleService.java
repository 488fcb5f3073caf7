/*
 * Talks to the request-schedule endpoints under url/reqsched, listing, adding, confirming and
 * deleting schedules. Each call builds a Jersey resource from the session, exchanges JSON, parses
 * the string reply with the session's mapper and maps the envelope to a return value. Listing and
 * deletion gate on the inherited success test, while add and confirm hand back the server's error
 * list without checking the status code. Parse failures surface as IOException and Jersey errors
 * propagate unchanged.
 */
package com.elranix.interlock.client.service;

import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.krest.base.ServiceResult;
import com.elranix.krest.manager.validator.ServiceErrorList;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class RequestScheduleService extends BaseService {
    
    public RequestScheduleService(InterlockSession session) {
        super(session);
    }
    
    /**
     * Returns the page's list on success, else null; start and end are optional filters, so offset
     * 0, limit 10, start 5 and a null end give url/reqsched/?offset=0&limit=10&start=5.
     */
    public List<RequestSchedule> findRequestSchedules(int offset, int limit, Integer start, Integer end) throws IOException {
        
        List<RequestSchedule>                   schedules   = null;
        String                                  url         = m_Session.getUrl();
        String                                  str         = null;
        Result<PaginationList<RequestSchedule>> result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/reqsched")
            .path("/")
                .queryParam("offset", Integer.toString(offset))
                .queryParam("limit", Integer.toString(limit));
        
        // Each null filter is simply left off the query.
        if(start != null) {
            webresource = webresource.queryParam("start", start.toString());
        }
        if(end != null) {
            webresource = webresource.queryParam("end", end.toString());
        }
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .get(String.class);
        result = m_Session.getMapper().readValue(str, new TypeReference<Result<PaginationList<RequestSchedule>>>() { });
        
        if(result != null && success(result)) {
            schedules = result.getResult().getList();
        }
        
        return schedules;
        
    }
    
    /**
     * Posts the whole list in one call and returns the envelope's error list as the server sent
     * it, so the caller must inspect it for faults; null comes back only when the reply parses to
     * null.
     */
    public ServiceErrorList addRequestSchedules(List<RequestSchedule> schedules) throws IOException {
        
        ServiceErrorList                                                  faults      = null;
        String                                                            url         = m_Session.getUrl();
        String                                                            str         = null;
        ServiceResult<List<RequestSchedule>, ServiceErrorList>            result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/reqsched")
            .path("/");
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .post(String.class, schedules);
        result = m_Session.getMapper().readValue(str, new TypeReference<ServiceResult<List<RequestSchedule>, ServiceErrorList>>() { });

        if(result != null) {
            faults = result.getServiceResult();
        }
        
        return faults;
        
    }
    
    /**
     * PUTs a single schedule to the same path the POST uses, so the HTTP method alone separates
     * this call from addRequestSchedules; the error list is returned the same way, with no status
     * check.
     */
    public ServiceErrorList confirmHandledRequest(RequestSchedule schedule) throws IOException {
        
        ServiceErrorList                                              faults      = null;
        String                                                        url         = m_Session.getUrl();
        String                                                        str         = null;
        ServiceResult<RequestSchedule, ServiceErrorList>              result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/reqsched")
            .path("/");
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .put(String.class, schedule);
        result = m_Session.getMapper().readValue(str, new TypeReference<ServiceResult<RequestSchedule, ServiceErrorList>>() { });

        if(result != null) {
            faults = result.getServiceResult();
        }
        
        return faults;
        
    }
    
    /**
     * Deletes by id at url/reqsched/{id}; schedule and its id must be non-null because the id is
     * turned into a path segment with toString.
     */
    public boolean deleteScheduleRequest(RequestSchedule schedule) throws IOException {
        
        String                                          url         = m_Session.getUrl();
        String                                          str         = null;
        Result<RequestSchedule>                         result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/reqsched")
            .path("/")
            .path(schedule.getId().toString());
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .delete(String.class);
        result = m_Session.getMapper().readValue(str, new TypeReference<Result<RequestSchedule>>() { });

        // True only for a success status code; the envelope's payload is not looked at.
        if (success(result)) {
            return true;
        }
        
        return false;
        
    }
    
}
