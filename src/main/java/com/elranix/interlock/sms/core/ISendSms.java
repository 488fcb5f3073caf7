/*
 * Describes an outgoing text message as mutable recipient and body properties.
 */
package com.elranix.interlock.sms.core;

public interface ISendSms {
	public abstract String getMessageBody();

	public abstract void setMessageBody(String messageBody);

	public abstract String getMessageTo();

	public abstract void setMessageTo(String messageTo);
}
