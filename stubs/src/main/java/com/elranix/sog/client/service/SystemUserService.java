/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.service;

import com.elranix.glam.api.SogSystemUser;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.sog.client.session.GlamSession;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/** The system users (operators) of GLAM. */
public class SystemUserService extends BaseService {

    public SystemUserService(GlamSession session) {
        super(session);
    }

    /** GET /user/?userName=NAME: the users with that user name, with password and roles. */
    public List<SogSystemUser> findByUsername(String userName) throws IOException {
        String str = resource("/user").path("/").queryParam("userName", userName)
                .type("application/json").accept("application/json").get(String.class);
        Result<PaginationList<SogSystemUser>> result = read(str, new TypeReference<Result<PaginationList<SogSystemUser>>>() { });
        if (result != null && success(result) && result.getResult() != null) {
            return result.getResult().getList();
        }
        return null;
    }
}
