/*
 * Holds the server URL, user name and password as plain mutable values for building a session.
 */
package com.elranix.interlock.ticket.interlock.client;

public class ConnectionConfig {
    /*
     * The user name
     */
    private String m_UserName;
    /*
     * The password
     */
    private String m_Password;
    /*
     * The server URL
     */
    private String m_Url;

    /**
     * Arguments arrive as url, username, password, unlike FootprintSession.initialize, which takes
     * username, password, url; all three are strings, so a swap still compiles.
     */
    public ConnectionConfig(String url, String username, String password) {
        m_Url = url;
        m_UserName = username;
        m_Password = password;
    }

    public String getPassword() {
        return m_Password;
    }

    public void setPassword(String m_Password) {
        this.m_Password = m_Password;
    }

    public String getUrl() {
        return m_Url;
    }

    public void setUrl(String m_Url) {
        this.m_Url = m_Url;
    }

    public String getUserName() {
        return m_UserName;
    }

    public void setUserName(String m_UserName) {
        this.m_UserName = m_UserName;
    }
}
