/*
 * Robolectric tests of the caller card and the action tray on the aftercall screen. setUp grants
 * the call, SMS and contact permissions, sets the SIM to ready, and stores the call's number
 * together with a one-item search result carrying that number. It then builds CallerIdActivity, so
 * the screen opens as it would after a call. Most tests click a view or call a screen or
 * IntentUtil method, then take the started intent from the shadow through next. The tray tests
 * write a carousel list into the aftercall config and build CarouselView directly. The SMS test
 * installs a proxy SMS service so SmsManager has a binder to call.
 */
package com.calldorado.ui.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Item;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.util.IntentUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;

/** The caller card's actions on the aftercall screen of a call with a search result. */
@RunWith(RobolectricTestRunner.class)
public class AftercallActionsTest {

    private Application ctx;
    private CallerIdActivity screen;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        // Granted before the activity is built, so the screen is set up with these permissions
        // already in place.
        shadowOf(ctx).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The shadow telephony manager reports a ready SIM for every test.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // The call's number and its search result, as the call flow leaves them.
        CalldoradoApplication app = CalldoradoApplication.getInstance(ctx);
        app.getPhoneState().setPhoneNumber("+4535551234");
        // The reply has ret 0 and one item whose phone matches the call's number, so the screen
        // has a result for this call.
        app.getConfigs().getCommunicationConfig().setSearch(Search.fromJson(new JSONObject(
                "{\"ret\":0,\"items\":[{\"name\":\"Harbour Pizza\",\"phones\":[{\"number\":\"+4535551234\"}]}]}")), "test");
        // setup() takes the activity through create, start and resume before any test touches its
        // views.
        screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
    }

    private Intent next() {
        // The shadow removes each started intent as it returns it and gives null once none are
        // left, so each call consumes one intent.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachActionStartsItsIntent() {
        screen.findViewById(R.id.phone_image).performClick();
        Intent call = next();
        // The phone button places the call directly with ACTION_CALL and the call's number as a
        // tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+4535551234", call.getDataString());

        screen.onSmsClicked();
        // The SMS intent arrives wrapped, with the real one carried in EXTRA_INTENT, so the number
        // is read from the inner intent's data.
        Intent sms = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("+4535551234", sms.getData().getSchemeSpecificPart());

        screen.onSaveContactClicked();
        assertEquals(ContactsContract.Intents.Insert.ACTION, next().getAction());
    }

    @Test
    public void theCallerCardShowsTheDurationWithOneLabel() {
        // The label is expected once, followed by minutes and seconds; no call time has passed
        // under the test, so both are zero.
        assertEquals("Duration: 00:00", ((TextView) screen.findViewById(R.id.call_duration)).getText().toString());
    }

    @Test
    public void editingACallerWhoseResultHasNoNumbersOpensNothing() {
        // An item whose phone list is empty: the edit helper must start nothing, so next() returns
        // null.
        Item item = new Item();
        item.setPhones(new ArrayList<>());

        IntentUtil.editContactIntent(screen, item, "35551234", 889);

        assertNull(next());
    }

    @Test
    public void inDebugModeTheCallersNameOpensTheDebugScreen() {
        // With debug mode on, a click on the caller's name opens DebugActivity.
        CalldoradoApplication.getInstance(ctx).getConfigs().getDebugConfig().setDebugConfig(true);
        screen.findViewById(R.id.contact_name_mini).performClick();
        assertEquals(DebugActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Once the number is saved, the tray is rebuilt in place with the contact button where it stood. */
    @Test
    public void theTrayTurnsToEditInPlace() {
        // With phone, message, contact and share configured, the rebuilt tray should still hold
        // one child view and put ContactSaveEdit at position 3.
        CalldoradoApplication.getInstance(ctx).getConfigs().getAftercallConfig().setCarouselItems("phone,message,contact,share");
        CarouselView tray = new CarouselView(ctx, null, null, "+4535551234", false, false, false, null, false, 2);

        tray.changeContactToEdit();

        assertEquals(1, tray.getChildCount());
        assertEquals(3, tray.getCarouselPosition(CarouselView.CarouselItemType.ContactSaveEdit));
    }

    /** A shared vCard goes out as a content URI the receiving app can read. */
    @Test
    public void aVCardIsSharedAsAReadableContentUri() throws Exception {
        // The card is written to the cache dir first, because the helper shares an existing file.
        File vcf = new File(ctx.getCacheDir(), "Harbour Pizza.vcf");
        Files.write(vcf.toPath(), "BEGIN:VCARD\nFN:Harbour Pizza\nEND:VCARD\n".getBytes());

        IntentUtil.vCardShareIntent(screen, "Harbour Pizza", vcf);

        Intent shared = next();
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        // Masking keeps only the read-grant bit, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Left open: closing a descriptor under Robolectric needs java.io opened to it.
        InputStream in = ctx.getContentResolver().openInputStream(stream);
        // Reading through the content resolver shows the URI resolves back to the file's exact
        // bytes.
        assertEquals("BEGIN:VCARD\nFN:Harbour Pizza\nEND:VCARD\n", new String(in.readAllBytes()));
    }

    @Test
    public void theTrayFindsItsBlockAndSettingsButtons() {
        CalldoradoApplication.getInstance(ctx).getConfigs().getAftercallConfig().setCarouselItems("phone,block,settings");
        CarouselView tray = new CarouselView(ctx, null, null, "+4535551234", false, false, false, null, false, -1);

        // Positions follow the configured order from 0: block second at 1, settings third at 2.
        assertEquals(1, tray.getCarouselPosition(CarouselView.CarouselItemType.Block));
        assertEquals(2, tray.getCarouselPosition(CarouselView.CarouselItemType.Settings));
    }

    /** A host whose manifest leaves out SEND_SMS gets no quick SMS button, wherever the config lists it. */
    @Test
    public void withoutSendSmsTheLastQuickSmsEntryIsDropped() {
        // Clearing the requested permissions makes the package declare no SEND_SMS, even though
        // setUp granted it at runtime.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).requestedPermissions = new String[0];
        CalldoradoApplication.getInstance(ctx).getConfigs().getAftercallConfig().setCarouselItems("phone,quicksms");
        CarouselView tray = new CarouselView(ctx, null, null, "+4535551234", false, false, false, null, false, -1);

        // Of phone,quicksms only phone remains, so the list holds 1 entry and SmsQuick is not
        // found (-1).
        assertEquals(1, tray.getCarouselItemList().size());
        assertEquals(-1, tray.getCarouselPosition(CarouselView.CarouselItemType.SmsQuick));
    }

    /** A server config that sends no carousel list leaves the tray empty. */
    @Test
    public void aConfigWithoutCarouselItemsGivesAnEmptyTray() {
        // A null list, as from a config with no carousel field, must give 0 entries rather than
        // fail.
        CalldoradoApplication.getInstance(ctx).getConfigs().getAftercallConfig().setCarouselItems(null);
        CarouselView tray = new CarouselView(ctx, null, null, "+4535551234", false, false, false, null, false, -1);

        assertEquals(0, tray.getCarouselItemList().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aQuickSmsGoesThroughSmsManager() throws Exception {
        // A phone with an SMS service (Robolectric has none): it answers subscription 1.
        Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
        // The proxy answers every ISms call: asBinder with a new Binder, int methods with 1,
        // boolean methods with false and all others with null; the int answer is the subscription
        // 1.
        Object service = Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[]{iSms}, (proxy, method, args) ->
                method.getName().equals("asBinder") ? new Binder() : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null);
        // Registered under the isms name, so SmsManager.getDefault() reaches the proxy.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) iSms, (IInterface) service);
        screen.sendSms("I'm on my way.");

        // The shadow records the multipart send: the destination is the call's number, and the
        // short text fits in the first part.
        assertEquals("+4535551234", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("I'm on my way.", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0));
    }
}
