/*
 * Data access for incoming SMS records; all behaviour comes from DaoNumericId.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.dbo.InterlockSmsIncoming;

public class SmsIncomingDao extends DaoNumericId<InterlockSmsIncoming> {
}
