/*
 * Robolectric tests for the action pages on the aftercall and WIC screens. The first test builds
 * CallerIdActivity with a search result and a configured list of pager items, selects each pager
 * page and records the activity it starts. The second loads the WIC pages through FeatureViews and
 * selects the mute-mic and mute-ringer pages twice, checking that the first selection mutes and
 * the second restores.
 */
package com.calldorado.ui.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.ui.shared_wic_aftercall.FeatureViews;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MuteMicViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MuteRingtoneViewPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The caller's action pages: the launcher tabs of the aftercall and the mute tabs of the WIC. */
@RunWith(RobolectricTestRunner.class)
public class AftercallActionPagesTest {

    private Application ctx;
    private CalldoradoApplication app;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        app = CalldoradoApplication.getInstance(ctx);
        // This number matches the search result's phone and appears in the expected contact
        // intent.
        app.getPhoneState().setPhoneNumber("+4535551234");
    }

    @Test
    public void eachLauncherTabStartsItsIntent() throws Exception {
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.getConfigs().getCommunicationConfig().setSearch(Search.fromJson(new JSONObject("{\"ret\":0,\"items\":[{\"name\":\"Harbour Pizza\","
                + "\"phones\":[{\"number\":\"+4535551234\"}],\"emails\":[{\"email\":\"order@harbour.example\"}],\"urls\":[{\"address\":\"harbour.example\"}]}]}")), "test");
        // The expected list below has one entry for each launcher name, in the configured order.
        app.getConfigs().getFeaturesConfig().setAftercallPagerItems("native,calendarlauncher,emaillauncher,browserlauncher,contactlauncher");
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
        // Idling runs work the activity posted during setup, before its pages are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> started = new ArrayList<>();
        for (CalldoradoFeatureView page : ((WicAftercallViewPager) screen.findViewById(R.id.aftercall_view_pager)).getPages()) {
            page.onSelected();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // A chooser is unwrapped to the intent it offers, taken from EXTRA_INTENT.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // Uri.decode lets encoded characters in the data compare as plain text.
            started.add(intent.getAction() + " " + Uri.decode(intent.getDataString()));
        }
        assertEquals(List.of(Intent.ACTION_INSERT + " " + CalendarContract.Events.CONTENT_URI,
                Intent.ACTION_SENDTO + " mailto:order@harbour.example",
                Intent.ACTION_VIEW + " https://harbour.example",
                ContactsContract.Intents.SHOW_OR_CREATE_CONTACT + " tel:+4535551234"), started);
    }

    @Test
    public void theWicMuteTabsMuteAndUnmuteTheMicAndTheRinger() {
        AudioManager audio = ctx.getSystemService(AudioManager.class);
        // The ring volume starts at 5 so the test can check that unmuting restores it.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        FeatureViews featureViews = new FeatureViews(ctx);
        featureViews.loadWicPages();
        CalldoradoFeatureView mic = null, ringer = null;
        for (CalldoradoFeatureView page : featureViews.getPages()) {
            if (page instanceof MuteMicViewPage) mic = page;
            if (page instanceof MuteRingtoneViewPage) ringer = page;
        }

        // The first selection mutes both the mic and the ringer.
        mic.onSelected();
        ringer.onSelected();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));

        // A second selection toggles back: the mic is unmuted and the ring volume returns to 5.
        mic.onSelected();
        ringer.onSelected();
        assertEquals(false, audio.isMicrophoneMute());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
