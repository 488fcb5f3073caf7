/*
 * Holds one incoming text message as a mutable bean, filled by the four-argument constructor or by
 * setters, plus a static phone-number normalizer. Nothing is validated, so any field may be null;
 * getMessages leaves the date null when a timestamp fails to parse.
 */
package com.elranix.interlock.sms.core;

import java.math.BigInteger;
import java.util.Date;

public class RecieveSms implements IReceiveSms {
	/**
	 * Strips spaces and round brackets, then keeps the last nine characters and prefixes +27 when
	 * more than nine remain; example: (082) 555 1234 becomes 0825551234, ten characters, giving
	 * +27825551234. With nine or fewer the original input is returned untouched, spaces and
	 * brackets included. Other characters such as dashes stay and count toward the length, and a
	 * null input throws NullPointerException.
	 */
	public static String convertPhoneNumberToGlobal(String InPhone) {
		String OutPhone = InPhone.replace(" ", "");
		OutPhone = OutPhone.replace(")", "");
		OutPhone = OutPhone.replace("(", "");

		if (OutPhone.length() > 9) {
			OutPhone = OutPhone.substring(OutPhone.length() - 9);
			OutPhone = "+27" + OutPhone;
			return OutPhone;
		} else {
			return InPhone;
		}

	}

	String m_MessageBody;
	String m_MessageFrom;
	BigInteger m_MessageId;
	Date m_MessageDate;

	public RecieveSms() {
	}

	public RecieveSms(String messageFrom, String messageBody,
			BigInteger messageId, Date messageDate) {
		super();
		this.m_MessageFrom = messageFrom;
		this.m_MessageBody = messageBody;
		this.m_MessageId = messageId;
		this.m_MessageDate = messageDate;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.IReceiveSms#getMessageBody()
	 */
	@Override
	public String getMessageBody() {
		return m_MessageBody;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.IReceiveSms#setMessageBody(java.lang.String)
	 */
	@Override
	public void setMessageBody(String messageBody) {
		this.m_MessageBody = messageBody;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.IReceiveSms#getMessageFrom()
	 */
	@Override
	public String getMessageFrom() {
		return m_MessageFrom;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.IReceiveSms#setMessageFrom(java.lang.String)
	 */
	@Override
	public void setMessageFrom(String messageFrom) {
		this.m_MessageFrom = messageFrom;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.IReceiveSms#getMessageId()
	 */
	@Override
	public BigInteger getMessageId() {
		return m_MessageId;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.IReceiveSms#setMessageId(java.math.BigInteger)
	 */
	@Override
	public void setMessageId(BigInteger messageId) {
		this.m_MessageId = messageId;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.IReceiveSms#getMessageDate()
	 */
	@Override
	public Date getMessageDate() {
		return m_MessageDate;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.IReceiveSms#setMessageDate(java.util.Date)
	 */
	@Override
	public void setMessageDate(Date messageDate) {
		this.m_MessageDate = messageDate;
	}
}
