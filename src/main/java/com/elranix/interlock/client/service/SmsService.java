/*
 * Calls the SMS endpoints of the server: one GETs url/sms/replies and one posts a message
 * addressed to a user. Both parse a Boolean envelope with the session's mapper and report true
 * only when the status code passes success and the payload itself is true, so a successful reply
 * carrying false or no payload still yields false.
 */
package com.elranix.interlock.client.service;

import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.krest.base.Result;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

public class SmsService extends BaseService {
    
    public SmsService(InterlockSession session) {
        super(session);
    }
    
    public boolean syncSmsProvider() throws IOException {
        
        boolean                 success     = false;
        String                  url         = m_Session.getUrl();
        String                  str         = null;
        Result<Boolean>         result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/sms")
            .path("/replies");
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .get(String.class);
        result = m_Session.getMapper().readValue(str, new TypeReference<Result<Boolean>>() { });
        
        if(result != null && success(result)) {
            // A missing payload counts as false, which also keeps a null Boolean from being
            // unboxed.
            success = result.getResult() == null ? false : result.getResult();
        }
        
        return success;
        
    }
    
    /**
     * POSTs the message string as the JSON body to url/sms/send/to/user/{userId}; for user id "42"
     * the path ends in /send/to/user/42.
     */
    public boolean smsUser(String userId, String message) throws IOException {
        
        boolean                 success     = false;
        String                  url         = m_Session.getUrl();
        String                  str         = null;
        Result<Boolean>         result      = null;

        WebResource webresource = m_Session
            .getClient()
            .resource(url)
            .path("/sms")
            .path("/send/to/user")
            .path(userId);
        
        str = webresource
            .type("application/json")
            .accept("application/json")
            .post(String.class, message);
        result = m_Session.getMapper().readValue(str, new TypeReference<Result<Boolean>>() { });
        
        if(result != null && success(result)) {
            // Same null-to-false rule as in syncSmsProvider.
            success = result.getResult() == null ? false : result.getResult();
        }
        
        return success;
        
    }
    
}
