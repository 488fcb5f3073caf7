/*
 * Contract for sending one message and fetching messages after an identifier.
 */
package com.elranix.interlock.sms.core;

import java.util.List;

public interface ISmsProvider {
	public abstract boolean send(ISendSms send);

	public abstract List<IReceiveSms> getMessages(Object lastId);
}
