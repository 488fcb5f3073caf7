/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.service;

import com.elranix.sog.client.session.GlamSession;

/** Lock calls on GLAM; interlockd's LockServiceExt adds the lookup by id. */
public class LockService extends BaseService {

    public LockService(GlamSession session) {
        super(session);
    }
}
