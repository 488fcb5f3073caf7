/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.service;

import com.elranix.glam.api.Keyholder;
import com.elranix.krest.base.Result;
import com.elranix.sog.client.session.GlamSession;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

/** Keyholders on GLAM. */
public class KeyholderService extends BaseService {

    public KeyholderService(GlamSession session) {
        super(session);
    }

    /**
     * GET /keyholder/ID?keys=true|false; with keys the assigned keys (access objects) come along.
     * Null when the keyholder is not found.
     */
    public Keyholder findKeyholderById(String keyholderId, boolean withKeys) throws IOException {
        String str = resource("/keyholder").path("/").path(keyholderId).queryParam("keys", Boolean.toString(withKeys))
                .type("application/json").accept("application/json").get(String.class);
        Result<Keyholder> result = read(str, new TypeReference<Result<Keyholder>>() { });
        if (result != null && success(result)) {
            return result.getResult();
        }
        return null;
    }
}
