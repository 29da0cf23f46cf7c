/*
 * Robolectric tests for how the aftercall screen handles a caller it knows nothing about, plus a
 * plain check of the call-log entry getters. Every test starts from reset SDK state and builds its
 * own CallerIdActivity. The screen's outcome is read from the contact-name TextView through a
 * small helper.
 */
package com.calldorado.ui.aftercall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.ui.aftercall.card_views.CallLogEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aftercall's rules: the screen with no search result, and the call-log entry getters. */
@RunWith(RobolectricTestRunner.class)
public class AftercallRulesTest {

    @Before
    public void setUp() throws Exception {
        // The first test expects that no phone number is set yet, so the state is reset before
        // each test.
        SdkTestReset.reset();
    }

    private static String name(CallerIdActivity screen) {
        return ((TextView) screen.findViewById(R.id.contact_name_mini)).getText().toString();
    }

    @Test
    public void withNoSearchResultTheCardShowsAnUnknownCallerOrNoNumber() {
        // With no phone number set, the name field falls back to "No number".
        assertEquals("No number", name(Robolectric.buildActivity(CallerIdActivity.class).setup().get()));

        CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).getPhoneState().setPhoneNumber("+4511110000");
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
        // Once a number is set but no search result exists, the name field changes to "Unknown
        // caller" and the number appears in its own field.
        assertEquals("Unknown caller", name(screen));
        assertEquals("+4511110000", ((TextView) screen.findViewById(R.id.phonenumber)).getText().toString());
    }

    @Test
    public void aNotificationWhoseSearchCannotBeReadStillOpensTheScreen() {
        // A lone "{" cannot be parsed as JSON. The screen still builds and falls back to the
        // no-number name, instead of failing to open from the notification.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallerIdActivity.class)
                .putExtra("aftercallFromNotification", true).putExtra("search", "{");
        assertEquals("No number", name(Robolectric.buildActivity(CallerIdActivity.class, intent).setup().get()));
    }

    @Test
    public void callLogEntryGivesItsNumberAndDuration() {
        // The getters return exactly the number and duration strings given to the constructor.
        CallLogEntry entry = new CallLogEntry("Harbour Pizza", 1, "+4535551234", 0L, "02:05");
        assertEquals("+4535551234", entry.getNumber());
        assertEquals("02:05", entry.getDuration());
    }
}
