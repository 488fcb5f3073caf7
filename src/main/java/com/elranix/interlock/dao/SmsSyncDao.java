/*
 * Data access for SMS sync records; all behaviour comes from DaoNumericId.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.dbo.InterlockSmsSync;

public class SmsSyncDao extends DaoNumericId<InterlockSmsSync> {
}
