/*
 * Data access for SMS status records; all behaviour comes from DaoNumericId.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.dbo.InterlockSmsStatus;

public class SmsStatusDao extends DaoNumericId<InterlockSmsStatus> {
}
