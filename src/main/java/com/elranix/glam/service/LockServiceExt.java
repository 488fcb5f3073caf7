/*
 * Fetches one lock record by its id over REST: findLockById sends a JSON GET to the lock path with
 * a lockId query parameter, maps the reply into a paged result and returns its first entry, or
 * null when the inherited success check fails or no rows come back.
 */
package com.elranix.glam.service;

import com.elranix.glam.api.Lock;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.sog.client.service.LockService;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

public class LockServiceExt extends LockService{
    public LockServiceExt(GlamSession session) {
        super(session);
    }
    
    public Lock findLockById(String id) throws IOException {
               Lock lock = null;
               // A non-empty factory URL takes priority; the session's own URL is used only when
               // that one is null or empty.
               String url = GlamSession.GlamSessionFactory.getUrl() != null && !GlamSession.GlamSessionFactory.getUrl().isEmpty() ? GlamSession.GlamSessionFactory.getUrl() : m_Session.getUrl();
		Result<PaginationList<Lock>> result = null;
                WebResource webresource = m_Session.getClient().resource(url).path("/lock").path("/").
                        queryParam("lockId",id);
                String str = webresource.type("application/json").accept("application/json").get(String.class);
                // The anonymous TypeReference keeps the nested generic types, so the mapper can
                // build the typed paged result.
                result = m_Session.getMapper().readValue(str, new TypeReference<Result<PaginationList<Lock>>>(){});

               if(result != null && success(result)){
                    if(result.getResult() != null && result.getResult().getTotRowCount() >=1 )
                         lock = result.getResult().getList().get(0);
               }
               return lock;
       }
   
}
