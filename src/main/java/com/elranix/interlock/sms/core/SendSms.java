/*
 * Holds one outgoing text message as a mutable recipient and body bean, read by SmsPortal.send
 * when it builds the request, plus a copy of the phone-number normalizer.
 */
package com.elranix.interlock.sms.core;

public class SendSms implements ISendSms {
	/**
	 * Same rule as in RecieveSms: after removing spaces and brackets, more than nine characters
	 * become +27 plus the last nine; 555 1234 has only seven, so it comes back unchanged with its
	 * space.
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
	String m_MessageTo;

	public SendSms() {
	}

	public SendSms(String messageTo, String messageBody) {
		super();
		this.m_MessageBody = messageBody;
		this.m_MessageTo = messageTo;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.ISendSms#getMessageBody()
	 */
	@Override
	public String getMessageBody() {
		return m_MessageBody;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.ISendSms#setMessageBody(java.lang.String)
	 */
	@Override
	public void setMessageBody(String messageBody) {
		this.m_MessageBody = messageBody;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.ISendSms#getMessageTo()
	 */
	@Override
	public String getMessageTo() {
		return m_MessageTo;
	}

	/* (non-Javadoc)
	 * @see com.elranix.interlock.sms.core.ISendSms#setMessageTo(java.lang.String)
	 */
	@Override
	public void setMessageTo(String messageTo) {
		this.m_MessageTo = messageTo;
	}

}
