/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.service;

import com.elranix.glam.api.Key;
import com.elranix.krest.base.PaginationList;
import com.elranix.krest.base.Result;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/** Keys on GLAM: look-ups by key id or box number, and assignment to a keyholder. */
public class KeyService extends BaseService {

    public KeyService(GlamSession session) {
        super(session);
    }

    /** GET /key/?keyId=ID; null when the call is not a success. */
    public List<Key> findKeyById(String keyId) throws IOException {
        return findKeys(resource("/key").path("/").queryParam("keyId", keyId));
    }

    /** GET /key/?boxNo=NO; null when the call is not a success. */
    public List<Key> findKeyByBoxNo(String boxNo) throws IOException {
        return findKeys(resource("/key").path("/").queryParam("boxNo", boxNo == null ? "" : boxNo));
    }

    private List<Key> findKeys(WebResource webresource) throws IOException {
        String str = webresource.type("application/json").accept("application/json").get(String.class);
        Result<PaginationList<Key>> result = read(str, new TypeReference<Result<PaginationList<Key>>>() { });
        if (result != null && success(result) && result.getResult() != null) {
            return result.getResult().getList();
        }
        return null;
    }

    /** PUT /key/assign?keyId=ID&keyholderId=ID; true when GLAM made the assignment. */
    public boolean assignKeyToKeyholder(String keyId, String keyholderId) throws IOException {
        String str = resource("/key").path("/assign").queryParam("keyId", keyId).queryParam("keyholderId", keyholderId)
                .type("application/json").accept("application/json").put(String.class);
        Result<Boolean> result = read(str, new TypeReference<Result<Boolean>>() { });
        return result != null && success(result);
    }
}
