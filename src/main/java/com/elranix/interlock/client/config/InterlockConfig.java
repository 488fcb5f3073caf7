package com.elranix.interlock.client.config;

/**
 * Holds the server URL and the credentials as plain strings. Every field starts null and nothing
 * is checked here, so callers must set all three before a session uses them.
 */
public class InterlockConfig {
    
    private String  m_Url       = null;
    private String  m_UserName  = null;
    private String  m_Password  = null;
    
    public InterlockConfig() {}
            
    /**
     * Stores the arguments exactly as given, nulls included.
     */
    public InterlockConfig(String url, String username, String password) {
        
        m_Url       = url;
        m_UserName  = username;
        m_Password  = password;
        
    }

    /**
     * @return the m_Password
     */
    public String getPassword() {
        return m_Password;
    }

    /**
     * @param m_Password the m_Password to set
     */
    public void setPassword(String m_Password) {
        this.m_Password = m_Password;
    }

    /**
     * @return the m_Url
     */
    public String getUrl() {
        return m_Url;
    }

    /**
     * @param m_Url the m_Url to set
     */
    public void setUrl(String m_Url) {
        this.m_Url = m_Url;
    }

    /**
     * @return the m_UserName
     */
    public String getUserName() {
        return m_UserName;
    }

    /**
     * @param m_UserName the m_UserName to set
     */
    public void setUserName(String m_UserName) {
        this.m_UserName = m_UserName;
    }
    
}
