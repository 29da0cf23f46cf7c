/*
 * Exercises number blocking from end to end: the add routes of BlockActivity through its adapters
 * and dialogs, the entries BlockDbHandler stores, the BlockedNumberActivity list and the answers
 * CalldoradoCallScreening gives to incoming calls. setUp clears the SDK singletons and the
 * blocking singletons and sets the network country to "dk", and a typed local number is then
 * stored under prefix 45. rejected() runs one call through a new screening service and reads the
 * shadow's last response. tick(), save() and find() drive rows and dialogs the way a tap would.
 */
package com.calldorado.blocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.Context;
import android.net.Uri;
import android.telecom.Call;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.android.blocking.CalldoradoCallScreening;
import com.calldorado.blocking.data_models.BlockContactObject;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.blocking.data_models.CallLogObject;
import com.calldorado.configs.FeatureConfig;
import com.calldorado.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCallScreeningService;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import unnamed.BlockMethodHelper;
import unnamed.DatabaseHelper;
import unnamed.LocalizedStrings;

@RunWith(RobolectricTestRunner.class)
public class BlockingJobsTest {
    private Application app;
    private BlockDbHandler db;

    @Before
    public void setUp() throws Exception {
        SdkTestReset.reset();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(BlockDbHandler.class, "instance", null);
        // Cleared like the SDK singletons, so getInstance builds them again on this test's
        // application.
        ReflectionHelpers.setStaticField(BlockMethodHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("dk");
        db = BlockDbHandler.getInstance(app);
    }

    @Test
    public void aNumberAddedByEachRouteIsStoredAndListed() {
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();

        // From contacts and from the call log: ticking the row.
        tick(new BlockFromContactsAdapter(screen, List.of(new BlockContactObject("", "+4611111111", "Ann", false))));
        // An international number is split into prefix and local part, so "+4611111111" is stored
        // as "46" and "11111111".
        tick(new CallLogAdapter(screen, List.of(new CallLogObject("Bob", 2, "+4722222222"))));
        // By prefix and by typing: the two dialogs of the add menu.
        save(new BlockNumberDialog(screen), "333");
        save(new ManualNumberDialog(screen), "44444444");

        RecyclerView list = Robolectric.buildActivity(BlockedNumberActivity.class).setup().get().findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        // The third argument differs by route: 1 for a contact, 5 for a call-log row and 4 for a
        // typed number.
        assertTrue(db.isInBlockDb(new BlockObject("46", "11111111", 1, null)));
        assertTrue(db.isInBlockDb(new BlockObject("47", "22222222", 5, null)));
        // The prefix route blocks every number that starts with "333", such as 33312345 under
        // prefix 45.
        assertTrue(db.shouldBlockNumber("45", "33312345"));
        // A typed local number is stored with the network country's prefix, 45.
        assertTrue(db.isInBlockDb(new BlockObject("45", "44444444", 4, null)));
    }

    @Test
    public void aCallLogRowReusedForAnotherEntryKeepsTheFirstNumberBlocked() {
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();
        CallLogAdapter adapter = new CallLogAdapter(screen, List.of(new CallLogObject("Ann", 2, "+4611111111"), new CallLogObject("Bob", 2, "+4722222222")));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();

        adapter.onBindViewHolder(row, 1);

        // Binding the row to the second entry after the click does not move the stored block: the
        // first number stays in the database.
        assertTrue(db.isInBlockDb(new BlockObject("46", "11111111", 5, null)));
    }

    @Test
    public void aContactRowReusedForABlockedContactLeavesTheFirstContactUnblocked() {
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();
        BlockFromContactsAdapter adapter = new BlockFromContactsAdapter(screen, List.of(
                new BlockContactObject("", "+4611111111", "Ann", false), new BlockContactObject("47", "22222222", "Bob", true)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder((BlockFromContactsAdapter.ViewHolder) row, 0);

        // The second entry is already blocked; binding it into the row that showed the first entry
        // must not block the first contact.
        adapter.onBindViewHolder((BlockFromContactsAdapter.ViewHolder) row, 1);

        assertFalse(db.isInBlockDb(new BlockObject("46", "11111111", 1, null)));
    }

    /** A device with no SIM and a language-only locale has no country for a local number. */
    @Test
    @Config(qualifiers = "en")
    public void aLocalNumberFromTheCallLogIsBlockedWithoutASimCountry() {
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();
        tick(new CallLogAdapter(screen, List.of(new CallLogObject("Bob", 2, "22222222"))));
        // With no SIM country and the language-only "en" qualifier, the entry is stored with an
        // empty prefix and the number as it was given.
        assertTrue(db.isInBlockDb(new BlockObject("", "22222222", 5, null)));
    }

    @Test
    public void aTypedNumberIsSavedWithoutANetworkCountry() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        save(new ManualNumberDialog(Robolectric.buildActivity(BlockActivity.class).setup().get()), "44444444");
        // With no network country, the typed number is stored under prefix "1".
        assertTrue(db.isInBlockDb(new BlockObject("1", "44444444", 4, null)));
    }

    @Test
    public void unblockRemovesTheNumber() {
        db.insertBlock(new BlockObject("45", "12345678", 4, null));
        db.insertBlock(new BlockObject("45", "87654321", 4, null));
        RecyclerView list = Robolectric.buildActivity(BlockedNumberActivity.class).setup().get().findViewById(R.id.recycler_view);
        // A RecyclerView creates no child views until it has been measured and laid out, so
        // without this getChildAt(0) would return null.
        layout(list);

        list.getChildAt(0).findViewById(R.id.item_blocked_cancel).performClick();

        assertEquals(1, list.getAdapter().getItemCount());
        // The click removes the row from the adapter and the entry from the database.
        assertEquals(1, db.getBlockedNumbers().size());
    }

    @Test
    public void theHiddenAndInternationalSwitchesChangeWhatTheScreeningDoes() {
        features().setCallScreeningBlockingActivated(true);
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class).setup().get();
        assertFalse(rejected(null));
        // Both switches start off, so a hidden caller and a foreign +49 caller both get through.
        assertFalse(rejected("+4912345678"));

        screen.findViewById(R.id.hidden_numbers).findViewById(R.id.root).performClick();
        assertTrue(rejected(null));
        // The hidden row only rejects calls with no handle; the +49 call still gets through.
        assertFalse(rejected("+4912345678"));

        screen.findViewById(R.id.international_numbers).findViewById(R.id.root).performClick();
        assertTrue(rejected("+4912345678"));
        // The international row then rejects +49, while +45, the code of the network country,
        // still gets through.
        assertFalse(rejected("+4512345678"));
    }

    @Test
    public void internationalCallsAreRejectedWithoutANetworkCountry() {
        features().setCallScreeningBlockingActivated(true);
        features().setWillBlockInternationals(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        // With no network country, a +49 call is still rejected when internationals are blocked.
        assertTrue(rejected("+4912345678"));
    }

    @Test
    public void aCallFromABlockedNumberIsRejectedAndAnotherLetThrough() {
        features().setCallScreeningBlockingActivated(true);
        db.insertBlock(new BlockObject("45", "12345678", 4, null));

        assertTrue(rejected("+4512345678"));
        assertFalse(rejected("+4587654321"));
    }

    @Test
    public void hangUpRejectsTheCallWhileMuteLeavesItToThePhoneStateFlow() {
        features().setCallScreeningBlockingActivated(true);
        features().setWillBlockHidden(true);
        assertTrue(rejected(null));
        // The default method rejects the call through the screening response and leaves
        // BlockMethodHelper off.
        assertFalse(BlockMethodHelper.getInstance(app).isEnabled());

        features().setHowToBlock("Mute");
        assertFalse(rejected(null));
        // With "Mute", screening lets the call through and BlockMethodHelper is switched on
        // instead.
        assertTrue(BlockMethodHelper.getInstance(app).isEnabled());
    }

    /** Settings' blocking row, with the call-screening role held, switches blocking on and opens the block screen. */
    @Test
    public void theSettingsRowSwitchesBlockingOnAndOpensTheBlockScreen() {
        ShadowRoleManager roles = Shadow.extract(app.getSystemService(RoleManager.class));
        roles.addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        // The shadow reports the call-screening role as held, so the settings row can turn
        // screening on directly.
        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        db.insertBlock(new BlockObject("45", "12345678", 4, null));
        // Before the tap the blocked number gets through, because screening blocking is still off.
        assertFalse(rejected("+4512345678"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.blocking).performClick();

        assertEquals(BlockActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The tap both opens BlockActivity and turns call-screening blocking on.
        assertTrue(features().isCallScreeningBlockingActivated());
        assertTrue(rejected("+4512345678"));
    }

    private FeatureConfig features() {
        return CalldoradoApplication.getInstance(app).getConfigs().getFeaturesConfig();
    }

    /** Screens one incoming call; true when the service answered it with a rejection. */
    private boolean rejected(String number) {
        CalldoradoCallScreening service = Robolectric.setupService(CalldoradoCallScreening.class);
        // A null number gives call details with no handle, the same as a hidden caller.
        Call.Details call = CallDetailsBuilder.newBuilder().setHandle(number == null ? null : Uri.fromParts("tel", number, null)).build();
        service.onScreenCall(call);
        ShadowCallScreeningService shadow = Shadow.extract(service);
        // If the service gave no response at all the result is false, so an unanswered call counts
        // as let through.
        return shadow.getLastRespondToCallInput().map(r -> r.getCallResponse().getRejectCall()).orElse(false);
    }

    private static void tick(RecyclerView.Adapter adapter) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        // Creates the view for item 0, binds it and clicks it, the same as a tap on the first row.
        holder.itemView.performClick();
    }

    private static void save(android.app.Dialog dialog, String number) {
        // The dialog must be shown first so its views exist; the number goes into the first
        // EditText, and the click goes to the parent of the TextView that shows the localized save
        // text.
        dialog.show();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        find(content, EditText.class, null).setText(number);
        ((View) find(content, TextView.class, LocalizedStrings.getInstance(dialog.getContext()).saveText).getParent()).performClick();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given, type must be TextView or a subclass, because the view is cast to
        // TextView to compare its text, which must match exactly.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        // Depth-first search in child order: the first match wins, and null comes back when
        // nothing in the tree matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void layout(View view) {
        // A fixed size of 480 by 800 with EXACTLY specs gives the list room to create the rows it
        // shows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
