/*
 * Checks the blocked-number store and the caller-number splitter under Robolectric. Entries are
 * written through BlockDbHandler, read back and matched. Each test gets a newly built database
 * singleton, so no entry carries over from an earlier test.
 */
package com.calldorado.blocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calldorado.blocking.data_models.BlockObject;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BlockingRulesTest {
    private BlockDbHandler db;

    @Before
    public void freshDatabase() {
        // Both static singletons are cleared so that getInstance builds them again against this
        // test's application, rather than reusing objects tied to an earlier test's one. The
        // helper is cleared first because the handler is rebuilt on top of it.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(BlockDbHandler.class, "instance", null);
        db = BlockDbHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void numbersAreStoredWithoutSymbolsAndMatchedThatWay() {
        // insertBlock returns a positive row result on success. Symbols are stripped before
        // storing: "+45" becomes "45" and "12 34-56" becomes "123456".
        assertTrue(db.insertBlock(new BlockObject("+45", "12 34-56", 4, null)) > 0);
        assertEquals("123456", db.getBlockedNumbers().get(0).getPhoneNo());
        assertEquals("45", db.getBlockedNumbers().get(0).getPrefix());
        // Matching strips the query the same way, so "(12) 3456" finds the stored "123456" even
        // though its type differs.
        assertTrue(db.isInBlockDb(new BlockObject("45", "(12) 3456", 1, null)));
        // After stripping this is the same prefix and number as the first entry, so the insert is
        // refused with -1 even though the type differs.
        assertEquals(-1, db.insertBlock(new BlockObject("45", "123456", 1, null)));
    }

    @Test
    public void aCallersNumberIsSplitIntoNumberAndCountryPrefix() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("dk");
        // The result is "number;prefix". A leading "+" or "00" marks the country code, and its
        // length varies: here "45" has two digits and, on the next lines, "1" has one.
        assertEquals("12345678;45", CallLogAdapter.splitCountryCode(context, "+4512345678"));
        assertEquals("12345678;45", CallLogAdapter.splitCountryCode(context, "004512345678"));
        assertEquals("2025550100;1", CallLogAdapter.splitCountryCode(context, "+12025550100"));
        // A country code in parentheses is split off the same way as one with "+", leaving "1234"
        // under "45".
        assertEquals("1234;45", CallLogAdapter.splitCountryCode(context, "(45)1234"));
        // A number without a country prefix gets the SIM country's.
        assertEquals("12345678;45", CallLogAdapter.splitCountryCode(context, "12345678"));
    }

    @Test
    public void aPrefixEntryBlocksTheNumbersStartingWithIt() {
        // Type 3 treats "1234" as a leading part: 12345678 starts with it and is blocked, 12995678
        // does not and is not, and the same digits under "44" are not blocked because the prefix
        // must match too.
        db.insertBlock(new BlockObject("45", "1234", 3, null));
        db.insertBlock(new BlockObject("46", "99", 4, null));
        assertTrue(db.shouldBlockNumber("45", "12345678"));
        assertFalse(db.shouldBlockNumber("45", "12995678"));
        assertFalse(db.shouldBlockNumber("44", "12345678"));
        // A plain entry (type 4) blocks only its exact number.
        assertTrue(db.shouldBlockNumber("46", "99"));
        // "9912" starts with the type 4 entry "99" but is not equal to it, so it passes.
        assertFalse(db.shouldBlockNumber("46", "9912"));
    }
}
