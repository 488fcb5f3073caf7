/*
 * Describes an incoming text message as mutable bean properties: sender, body, numeric identifier
 * and date, each with a getter and setter pair.
 */
package com.elranix.interlock.sms.core;

import java.math.BigInteger;
import java.util.Date;

public interface IReceiveSms {
	public abstract String getMessageBody();

	public abstract void setMessageBody(String messageBody);

	public abstract String getMessageFrom();

	public abstract void setMessageFrom(String messageFrom);

	public abstract BigInteger getMessageId();

	public abstract void setMessageId(BigInteger messageId);

	public abstract Date getMessageDate();

	public abstract void setMessageDate(Date messageDate);

}
