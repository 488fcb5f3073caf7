/*
 * Builds the mail helper from properties with fallback defaults, then scans the inbox through it;
 * init must run before run, since email stays null until then.
 */
package com.elranix.interlock.interlockd;

import java.util.Properties;

public class Interlock {
    Properties props = new Properties();
    Email email;

    private String getStringProp(String key, String dflt)
    {
            // Returns the default whenever props is null or lacks the key; props starts empty.
            if (this.props != null)
                return this.props.getProperty(key, dflt);
            else return dflt;
    }
    
      public void init() {
        email = new Email(
                getStringProp("from_addr", "alarm-notifier@mail.example"),
                getStringProp("password", "<password>"),
                getStringProp("host", "smtp.gmail.com"),
                getStringProp("port", "465"),
                getStringProp("starttls", "true"),
                getStringProp("auth", "true"),
                getStringProp("plain_text", "false"),
                getStringProp("cc", "none"));
    }
                     
    public void run() {
            email.check("inbox");
    }
};
