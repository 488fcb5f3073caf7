package com.elranix.interlock.sms.core;

import java.util.List;

public interface ISmsProvider {
	public abstract void send(ISendSms send);

	public abstract List<IReceiveSms> getMessages(Object obj);
}
