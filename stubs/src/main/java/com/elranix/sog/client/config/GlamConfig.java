/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.sog.client.config;

/** The GLAM server URL and the credentials a session logs in with. */
public class GlamConfig {

    private String m_Url = null;
    private String m_UserName = null;
    private String m_Password = null;

    public String getUrl() { return m_Url; }
    public void setUrl(String url) { m_Url = url; }
    public String getUserName() { return m_UserName; }
    public void setUserName(String userName) { m_UserName = userName; }
    public String getPassword() { return m_Password; }
    public void setPassword(String password) { m_Password = password; }
}
