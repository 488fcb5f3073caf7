/*
 * Holds one outgoing message: a list of email recipients, an optional header and body text, with
 * toString joining header and body on a new line.
 */
package com.elranix.interlock.interlockd;

import java.util.ArrayList;
import java.util.List;

public class MessageItem {

    private List<String> emailAddress;
    private String msgHeader;
    private String msg;

    public MessageItem(List emailAddress, String message) {
        // The list is stored as given, not copied, so later additions go into the caller's list.
        this.emailAddress = emailAddress;
        this.msg = message;
    }

    public MessageItem(String message) {
        this.msg = message;
    }

    public MessageItem() {

    }

    /**
     * @return the emailAddress
     */
    public List<String> getEmailAddress() {
        return emailAddress;
    }

    public String getFirstEmailAddress() {
        // Returns the text "null", not a null reference, when there are no addresses.
        if (emailAddress != null && emailAddress.size() > 0) {
            return emailAddress.get(0);
        }
        return "null";
    }

    /**
     * @param emailAddress the emailAddress to set
     */
    public void setEmailAddress(List<String> emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void addEmailAddress(String emailAddr) {
        // Creates the list on first use, so an item built without addresses can still take them.
        if (emailAddress == null) {
            emailAddress = new ArrayList<>();
        }
        emailAddress.add(emailAddr);
    }

    /**
     * @return the msgHeader
     */
    public String getMsgHeader() {
        return msgHeader;
    }

    /**
     * @param msgHeader the msgHeader to set
     */
    public void setMsgHeader(String msgHeader) {
        this.msgHeader = msgHeader;
    }

    /**
     * @return the msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @param msg the msg to set
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void addMsg(String msg) {
        // Appends on a new line; if no text was set yet, the result starts with "null".
        this.msg += "\n" + msg;
    }

    @Override
    public String toString() {
        return msgHeader + "\n" + msg;
    }

}
