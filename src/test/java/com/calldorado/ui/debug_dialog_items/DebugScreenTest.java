/*
 * Robolectric tests for the SDK's debug screen, a ViewPager of eight fragment tabs that show and
 * change live SDK state. open builds DebugActivity and stores its pager. page then selects a tab,
 * idles and returns that tab's fragment view, so a tab's views exist only after page has been
 * called for it. The tests seed configs, stats, network and history records, then search the tab
 * views by class and read their text. Because the server-switch test changes the global server
 * URL, the value is captured when the test object is built and written back after every test.
 */
package com.calldorado.ui.debug_dialog_items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatModel;
import com.calldorado.stats.StatsDbHelper;
import com.calldorado.ui.debug_dialog_items.model.NetworkModel;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.history.HistoryModel;
import com.calldorado.util.history.HistoryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.calldorado.ui.debug_dialog_items.DebugUtils;

@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String serverUrl = CalldoradoApplication.serverUrl;
    private Configs configs;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        SdkTestReset.reset();
        configs = CalldoradoApplication.getInstance(ctx).getConfigs();
    }

    @After
    public void restoreServerUrl() {
        CalldoradoApplication.serverUrl = serverUrl;
    }

    private DebugActivity open() {
        return open(new Intent(ctx, DebugActivity.class));
    }

    private DebugActivity open(Intent intent) {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        // The debug screen has one ViewPager; it is stored for page to use.
        pager = find(activity.getWindow().getDecorView(), ViewPager.class).get(0);
        return activity;
    }

    /** Selects the page and returns its view. */
    private View page(int position) {
        // Selecting the position and idling makes the pager create that tab's fragment, so getView
        // is non-null for the tab just asked for.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DebugPagerAdapter) pager.getAdapter()).getFragmentAt(position).getView();
    }

    /**
     * Collects every view of the class in pre-order, including the root, so get(0) is the first
     * match from the top.
     */
    private static <T> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Joins the text of every TextView under the view, one per line, so the tests can check for a
     * substring anywhere on a tab.
     */
    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : find(view, TextView.class)) sb.append(t.getText()).append('\n');
        return sb.toString();
    }

    @Test
    public void eachTabShowsTheSdksLiveValues() {
        // Seeds one value for each of several tabs: a guid, a third-party flag, one stat event and
        // one network log entry.
        configs.getClientConfig().setGuid("guid-on-the-config-tab");
        configs.getCommunicationConfig().setTenjinEnabled(true);
        StatsDbHelper.getInstance(ctx).insertEvent(new StatModel("debug_screen_stat", System.currentTimeMillis(), "", "8.1.7.3831"));
        NetworkModelList networkLog = new NetworkModelList();
        networkLog.add(new NetworkModel("1", "onLost", "wifi", null, System.currentTimeMillis()));
        DebugUtils.saveNetworkList(ctx, networkLog);

        // The hidden toggle: with debug mode on, the settings screen's logo opens the debug screen.
        configs.getDebugConfig().setDebugMode(ctx, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ic_logo).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), opened.getComponent().getClassName());

        DebugActivity activity = open(opened);
        // The titles are checked in order, because page indices below rely on that order.
        assertEquals(8, activity.getSupportActionBar().getTabCount());
        String[] titles = {"Overview", "AdsSdk", "Stats", "Configs", "Third", "History", "Server", "Network"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], activity.getSupportActionBar().getTabAt(i).getText());
        }

        assertTrue(text(page(0)).contains(CalldoradoApplication.getInstance(ctx).getVersion()));
        assertNotNull(page(1));
        // The stats tab lists each event name with its count, and one insert gives a count of 1.
        assertTrue(text(page(2)).contains("debug_screen_stat: 1"));

        Spinner configSpinner = find(page(3), Spinner.class).get(0);
        configSpinner.setSelection(3);   // the placeholder, then the ConfigType order: AdConfig, AftercallConfig, ClientConfig
        shadowOf(Looper.getMainLooper()).idle();
        // The selection change repaints the tab, so the text is read again after idling.
        assertTrue(text(page(3)).contains("guid-on-the-config-tab"));

        assertTrue(text(page(4)).contains("Tenjin enabled: true"));
        assertTrue(text(page(6)).contains("Switch to staging"));
        // The single saved network entry gives the network tab's list exactly one item.
        assertEquals(1, find(page(7), RecyclerView.class).get(0).getAdapter().getItemCount());
    }

    /** The history tab lists the stored install history; its delete button empties the table. */
    @Test
    public void historyTabListsAndDeletesTheStoredHistory() {
        // One history row is inserted before the screen opens, so the history tab lists it when it
        // is built.
        CalldoradoApplication.getInstance(ctx).getHistoryDataBase().historyDAO()
                .insertAll(new HistoryModel("h1", "5.9.77.1", "1.0.3", 3, 35, 21, "15", 1L));
        open();
        View history = page(5);
        assertTrue(text(history).contains("calldoradoVersion='5.9.77.1'"));
        for (Button button : find(history, Button.class)) {
            // Buttons are matched by their label, so the test does not depend on where the delete
            // button sits.
            if ("Delete all entries".contentEquals(button.getText())) button.performClick();
        }
        assertTrue(text(history).contains("HistoryList size = 0"));
        // The table itself is empty, not only the list on screen.
        assertEquals(0, HistoryUtil.getAllEntries(ctx).size());
    }

    @Test
    public void aServerSwitchChangesTheHostOfTheNextRequest() {
        open();
        CheckBox staging = null;
        for (CheckBox box : find(page(6), CheckBox.class)) {
            if ("Switch to staging".contentEquals(box.getText())) staging = box;
        }
        // Turning staging on opens a dialog that asks for a code; the test types it and confirms.
        staging.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).get(0)
                .setText(new SimpleDateFormat("ddMMEyy").format(new Date()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The staging flag is set, and UpgradeUtil now resolves the staging host.
        assertTrue(configs.getCommunicationConfig().isStaging());
        assertEquals("https://staging-traffic.example", UpgradeUtil.getHost(ctx));

        // Back to production: no password asked.
        staging.performClick();
        assertEquals("https://traffic.example", UpgradeUtil.getHost(ctx));
    }

    /** The server tab's FAN section: a tapped layout / zone number is stored in AdConfig and marked green. */
    @Test
    public void fanButtonsOnTheServerTabStoreTheChoice() {
        open();
        View server = page(6);
        List<Button> layouts = null, zones = null;
        for (TextView label : find(server, TextView.class)) {
            // Each label's buttons are its siblings, so the search runs over the label's parent.
            if ("FAN Layout: ".contentEquals(label.getText())) layouts = find((View) label.getParent(), Button.class);
            if ("FAN Zones: ".contentEquals(label.getText())) zones = find((View) label.getParent(), Button.class);
        }
        assertEquals(5, layouts.size());
        assertEquals(7, zones.size());

        layouts.get(3).performClick();
        zones.get(6).performClick();
        // The tapped button's index is what gets stored: layout 3 and zone 6.
        assertEquals(3, configs.getAdConfig().getFanNumber());
        assertEquals(6, configs.getAdConfig().getFbClickZone());
        assertEquals(android.graphics.Color.GREEN, zones.get(6).getCurrentTextColor());
        // Only the chosen zone turns green; the others keep the white text.
        assertEquals(android.graphics.Color.WHITE, zones.get(0).getCurrentTextColor());
    }
}
