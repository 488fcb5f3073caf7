/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.glam.api;

/** A key (access object) known to GLAM, kept in a numbered key box. */
public class Key {

    private String keyId;
    private String boxNo;

    public String getKeyId() { return keyId; }
    public void setKeyId(String keyId) { this.keyId = keyId; }
    public String getBoxNo() { return boxNo; }
    public void setBoxNo(String boxNo) { this.boxNo = boxNo; }
}
