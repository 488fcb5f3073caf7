/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.service;

import com.elranix.glam.api.SupervisorSchedule;
import com.elranix.krest.base.Result;
import com.elranix.krest.base.ServiceResult;
import com.elranix.krest.manager.validator.MultiServiceErrorList;
import com.elranix.sog.client.session.GlamSession;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/** Schedule requests on GLAM, which a supervisor approves (they become schedules) or declines. */
public class ScheduleRequestService extends BaseService {

    public ScheduleRequestService(GlamSession session) {
        super(session);
    }

    /**
     * POST /schedule/request/ with the requests; the result holds the stored requests with their
     * new request ids, the service result the errors per request.
     */
    public ServiceResult<List<SupervisorSchedule>, MultiServiceErrorList<SupervisorSchedule>> requestSchedules(
            List<SupervisorSchedule> requests) throws IOException {
        String str = resource("/schedule").path("/request").path("/").type("application/json").accept("application/json")
                .post(String.class, requests);
        return read(str, new TypeReference<ServiceResult<List<SupervisorSchedule>, MultiServiceErrorList<SupervisorSchedule>>>() { });
    }

    /** GET /schedule/request/ID; null when GLAM no longer holds the request. */
    public SupervisorSchedule findSupervisorSchedule(Integer requestId) throws IOException {
        String str = resource("/schedule").path("/request").path("/").path(String.valueOf(requestId))
                .type("application/json").accept("application/json").get(String.class);
        Result<SupervisorSchedule> result = read(str, new TypeReference<Result<SupervisorSchedule>>() { });
        if (result != null && success(result)) {
            return result.getResult();
        }
        return null;
    }

    /** POST /schedule/request/purge: GLAM drops the stale requests; true on success. */
    public boolean purge() throws IOException {
        String str = resource("/schedule").path("/request").path("/purge").type("application/json")
                .accept("application/json").post(String.class);
        Result<Integer> result = read(str, new TypeReference<Result<Integer>>() { });
        return result != null && success(result);
    }
}
