/*
 * Binds asset operations to the shared session through the base service, giving them the same
 * client, URL and mapper as the other services.
 */
package com.elranix.interlock.client.service;

import com.elranix.interlock.client.session.InterlockSession;

import java.io.IOException;

public class AssetService extends BaseService {
    
    public AssetService(InterlockSession session) {
        super(session);
    }
    
    public Object scanAsset(long tag) throws IOException {
        
        return null;
        
    }
    
}
