/*
 * Exercises DaoSystemSettings as a store holding at most one settings row, and its SMS quota check
 * against the outgoing messages that SmsOutgoingDao counts for the current month. sent backdates
 * messages relative to the 1st of the current month. The tests then change the settings step by
 * step; each createOrUpdate leaves fields passed as null at their stored or default value.
 */
package com.elranix.interlock.dao;

import static org.junit.Assert.*;

import com.elranix.interlock.api.SystemSettings;
import com.elranix.interlock.dbo.InterlockSmsOutgoing;
import com.elranix.krest.manager.validator.ServiceErrorList;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

public class SettingsAndSmsDaoTest extends H2Db {

    private DaoSystemSettings dao;

    @Before
    public void dao() {
        dao = dao(new DaoSystemSettings());
    }

    private static SystemSettings settings(Boolean enabled, Integer max) {
        SystemSettings s = new SystemSettings();
        s.setSmsEnabled(enabled);
        s.setSmsMaxSendPm(max);
        return s;
    }

    private void sent(int monthsAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsAgo);
        // The hour shift keeps each time clear of the month boundary: monthsAgo 0 gives the 1st
        // plus one hour, inside this month, while monthsAgo 1 lands an hour before the same time
        // on the 1st of last month, never in this month.
        c.add(Calendar.HOUR_OF_DAY, monthsAgo > 0 ? -1 : 1);
        InterlockSmsOutgoing sms = new InterlockSmsOutgoing();
        sms.setSoMessage("hi");
        sms.setSoDateSent(c.getTime());
        save(sms);
    }

    @Test
    public void createsWithDefaultsUpdatesAndDeletes() {
        assertNull(dao.find());
        // All-null input still creates a row, filled with the defaults false and 500.
        SystemSettings created = dao.createOrUpdate(settings(null, null), new ServiceErrorList());
        assertNotNull(created.getId());
        SystemSettings found = dao.find();
        assertFalse(found.getSmsEnabled());
        assertEquals(Integer.valueOf(500), found.getSmsMaxSendPm());

        // A second call updates the same row (same id), and the null limit keeps 500.
        assertEquals(created.getId(), dao.createOrUpdate(settings(true, null), new ServiceErrorList()).getId());
        found = dao.find();
        assertTrue(found.getSmsEnabled());
        assertEquals(Integer.valueOf(500), found.getSmsMaxSendPm());

        assertEquals(created.getId(), dao.delete().getId());
        assertNull(dao.find());
        // Deleting when no row exists returns null instead of failing.
        assertNull(dao.delete());
    }

    @Test
    public void countsSmsSentThisMonthAgainstTheLimit() {
        sent(0);
        sent(1);
        // Only the message dated in the current month counts.
        assertEquals(1, dao(new SmsOutgoingDao()).getNumberSMSSent());

        // With no settings row yet, sending is refused.
        assertFalse(dao.allowSendingSms());
        dao.createOrUpdate(settings(false, 2), new ServiceErrorList());
        assertFalse(dao.allowSendingSms());
        dao.createOrUpdate(settings(true, null), new ServiceErrorList());
        // Enabled, with the earlier limit of 2 kept: 1 sent is below 2, so sending is allowed.
        assertTrue(dao.allowSendingSms());
        dao.createOrUpdate(settings(null, 1), new ServiceErrorList());
        // Null keeps enabled at true, but the limit is now 1, and the 1 message already sent
        // reaches it.
        assertFalse(dao.allowSendingSms());
    }
}
