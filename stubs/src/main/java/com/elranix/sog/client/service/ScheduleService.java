/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.service;

import com.elranix.glam.api.Schedule;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.krest.base.ServiceResult;
import com.elranix.krest.manager.validator.MultiServiceErrorList;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/** Schedules (granted access) on GLAM. */
public class ScheduleService extends BaseService {

    public ScheduleService(GlamSession session) {
        super(session);
    }

    /**
     * GET /schedule/?limit&offset&start&end[&lockId]: one page of the schedules active at some time
     * between start and end (epoch seconds), for one lock or, with lockId null, all locks. Null when
     * the call is not a success.
     */
    public List<Schedule> findActiveSchedules(int limit, int offset, int start, int end, String lockId) throws IOException {
        WebResource webresource = resource("/schedule").path("/")
                .queryParam("limit", Integer.toString(limit))
                .queryParam("offset", Integer.toString(offset))
                .queryParam("start", Integer.toString(start))
                .queryParam("end", Integer.toString(end));
        if (lockId != null) {
            webresource = webresource.queryParam("lockId", lockId);
        }
        String str = webresource.type("application/json").accept("application/json").get(String.class);
        Result<PaginationList<Schedule>> result = read(str, new TypeReference<Result<PaginationList<Schedule>>>() { });
        if (result != null && success(result) && result.getResult() != null) {
            return result.getResult().getList();
        }
        return null;
    }

    /** POST /schedule/ with the schedules; returns the errors GLAM reported per schedule. */
    public MultiServiceErrorList<Schedule> createSchedules(List<Schedule> schedules) throws IOException {
        String str = resource("/schedule").path("/").type("application/json").accept("application/json")
                .post(String.class, schedules);
        ServiceResult<List<Schedule>, MultiServiceErrorList<Schedule>> result =
                read(str, new TypeReference<ServiceResult<List<Schedule>, MultiServiceErrorList<Schedule>>>() { });
        return result == null ? null : result.getServiceResult();
    }
}
