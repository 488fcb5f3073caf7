/*
 * Looks up a single user by id over the server's REST API, parsing the reply envelope with the
 * session's mapper and handing back the user only on a success status.
 */
package com.elranix.interlock.client.service;

import com.elranix.interlock.api.User;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.krest.base.Result;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

public class UserService extends BaseService {
    
    public UserService(InterlockSession session) {
        super(session);
    }
   
    /**
     * GETs url/user/{userId}, for example url/user/abc, and returns null when the reply parses to
     * null or its code is not OK, ACCEPTED or CREATED.
     */
    public User findUserById(String userId) throws IOException {
        
        User                    user        = null;
        String                  url         = m_Session.getUrl();
        String                  str         = null;
        Result<User>            result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/user")
            .path(userId);
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .get(String.class);
        result = m_Session.getMapper().readValue(str, new TypeReference<Result<User>>() { });
        
        if(result != null && success(result)) {
            user = result.getResult();
        }
        
        return user;
        
    }
    
}
