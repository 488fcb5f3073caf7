/*
 * Shared base for the client services: holds the session each subclass draws its client, URL and
 * mapper from, and supplies the status test they apply to parsed replies.
 */
package com.elranix.interlock.client.service;

import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.krest.base.Result;
import com.elranix.krest.base.StatusCode;

public abstract class BaseService {
    
    protected InterlockSession                  m_Session   = null;
    
    public BaseService(InterlockSession session) {
        m_Session = session;
    }
    
    /**
     * Only OK, ACCEPTED or CREATED count as success; the result must be non-null because its code
     * is read directly.
     */
    public boolean success(Result result) {
        
        boolean success = false;
        
        if(result.getResultCode() == StatusCode.OK.getStatusCode() || 
            result.getResultCode() == StatusCode.ACCEPTED.getStatusCode() || 
            result.getResultCode() == StatusCode.CREATED.getStatusCode()) {
            success = true;
        }
        
        return success;

    }

}
