/*
 * Runs the SDK's network traffic end to end against a LocalServer on a free local port, checking
 * both what the server recorded for each command and what the SDK stored from the replies. setUp
 * gives the app a validated internet network, the host's manifest meta-data and label, and points
 * CalldoradoApplication.serverUrl at the server before reading the configs; tearDown stops the
 * server. Tests start traffic through the SDK's own entry points, such as the init broadcast,
 * UpgradeUtil.configRequest, CalldoradoCommunicationCoroutineWorker.startWorker or a WorkManager
 * request. awaitTraffic then moves the Robolectric clock until the unique "cdo_comm_worker" work
 * has finished. Some tests reroute traffic by changing serverUrl and calling
 * updateServerAddress(false), and they restore it afterwards.
 */
package com.calldorado.util.workmanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.ad.AdConfigManager;
import com.calldorado.configs.Configs;
import com.calldorado.localserver.LocalServer;
import com.calldorado.notifications.CallReminderNotificationReceiver;
import com.calldorado.configs.in_app.HostAppData;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.data.ServerAddress;
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.receivers.chain.SpamReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.data_models.ContactManual;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.util.Base64Util;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.xml.XMLAttributes;

import com.sun.net.httpserver.HttpServer;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.SettingsHandler;

@RunWith(RobolectricTestRunner.class)
public class TrafficServerTest {
    private Context ctx;
    private LocalServer server;
    /**
     * Read after serverUrl is set, and shared by the tests for arranging state and for reading
     * what the replies applied.
     */
    private Configs configs;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        SdkTestReset.workManager(ctx);
        // A connected, validated network, which the traffic worker's constraint asks for.
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The host's manifest meta-data.
        Bundle metaData = new Bundle();
        // Account and app ids as a host's manifest would carry them; the error test later swaps in
        // an account the server rejects.
        metaData.putString("com.calldorado.AccountId", "demo-account");
        metaData.putString("com.calldorado.AppId", "demo-app");
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
        // The host app's label, as its manifest's android:label gives it (the registration request sends it).
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.nonLocalizedLabel = "Example Host";
        // Port 0 lets the system pick a free port; url() then gives the base address that the SDK
        // and the assertions use.
        server = new LocalServer().start(0);
        // Set before the configs are read; the init test expects the server address list to be
        // exactly this URL.
        CalldoradoApplication.serverUrl = server.url();
        configs = CalldoradoApplication.getInstance(ctx).getConfigs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the traffic worker's chain has run all its requests (the clock moves 1 s a turn, for retries). */
    private void awaitTraffic() throws Exception {
        // Up to 250 turns, each moving the clock one second so that retry back-offs can expire; if
        // the work never finishes, the loop just ends and the caller's assertions fail.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
            // An empty list means the work has not been enqueued yet, so the loop waits for it
            // rather than counting it as done.
            if (!infos.isEmpty() && infos.stream().allMatch(w -> w.getState().isFinished())) {
                return;
            }
            // Gives the work running off the main looper some real time between clock steps.
            Thread.sleep(20);
        }
    }

    @Test
    public void initSendsTheConfigRequestAndAppliesTheReply() throws Exception {
        // Marks the SDK as started by the host, as it is before a real init.
        configs.getClientConfig().setCalldoradoStartCalled(true);
        // Missed calls starts off, so the final check shows that the reply's app priority turned
        // it back on.
        SettingsHandler.getInstance(ctx).setMissedCallsEnabled(false);

        InitSdkReceiver.sendInitBroadcast(ctx, "test");
        awaitTraffic();

        // The registration request carries the app label that setUp gave the package.
        assertEquals("Example Host", server.records("config").get(0).getString("name"));
        assertTrue(configs.getClientConfig().isSrvHandshake());
        assertEquals("client-1", configs.getClientConfig().getGuid());
        assertEquals("local-weather-key", configs.getAftercallConfig().getWeatherAPIKey());
        assertEquals(Collections.singletonList(server.url()), configs.getCommunicationConfig().getServerAddressList());
        assertEquals("1", configs.getAftercallConfig().getFollowUpLists().getFuid());
        assertEquals("1", XMLAttributes.getInstance(ctx).getXlid());
        AdConfigManager ads = CalldoradoApplication.getInstance(ctx).getAdConfigManager();
        assertEquals("1", ads.getBpid());
        assertEquals("local-applovin-native", ads.getAdZones().get(0).getAdProfileList().get(0).getAdUnitId());
        // The screen priority: this app's entry gives its call-screen settings.
        assertTrue(configs.getClientConfig().hasAppPriority());
        assertTrue(SettingsHandler.getInstance(ctx).isMissedCallsEnabled());
        // The GameZop card's page is the server's.
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(configs.getAftercallConfig().getGameZopUrl()).build()).execute().code());
    }

    @Test
    public void aPremiumUserIsAnsweredWithoutAds() throws Exception {
        // A premium user's config request must come back with ads turned off.
        Calldorado.updatePremiumUsers(ctx, true);
        UpgradeUtil.configRequest(ctx, "test");
        awaitTraffic();

        assertFalse(configs.getAdConfig().isShowAds());
    }

    @Test
    public void theSettingsOfARegisteredClientReachTheServer() throws Exception {
        // The first config request registers the client; setSettings then sends another, and the
        // last recorded one must carry the settings.
        UpgradeUtil.configRequest(ctx, "test");
        awaitTraffic();
        HashMap<Calldorado.SettingsToggle, Boolean> settings = new HashMap<>();
        settings.put(Calldorado.SettingsToggle.MISSED_CALL, false);
        Calldorado.setSettings(ctx, settings);
        awaitTraffic();

        List<JSONObject> sent = server.records("config");
        assertTrue(sent.get(sent.size() - 1).has("settings"));
    }

    @Test
    public void aHostWithoutLabelOrLauncherIsNamedByItsPackage() throws Exception {
        // With no label, the registration falls back to the package name.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.nonLocalizedLabel = null;
        UpgradeUtil.configRequest(ctx, "test");
        awaitTraffic();

        assertEquals(ctx.getPackageName(), server.records("config").get(0).getString("name"));
    }

    @Test
    public void theServersNotificationSetupSchedulesTheCallBackNotification() throws Exception {
        // The config reply is applied first, because it brings the notification setup that the
        // scheduling below depends on.
        UpgradeUtil.configRequest(ctx, "test");
        awaitTraffic();
        // As the aftercall of a missed call does it.
        Bundle extras = new Bundle();
        extras.putInt("screen_type", 3);
        // Search is built from JSON shaped like a server reply for a known business, the case
        // where a call-back reminder makes sense.
        NotificationUtil.scheduleAfterCallNotification(ctx, Search.fromJson(new JSONObject(
                "{\"ret\":0,\"items\":[{\"name\":\"Harbour Pizza\",\"phones\":[{\"number\":\"+4535551234\"}]}]}")), extras);

        // Passes only if some scheduled alarm's PendingIntent targets
        // CallReminderNotificationReceiver.
        assertTrue(shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().anyMatch(a -> a.operation != null
                && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(CallReminderNotificationReceiver.class.getName())));
    }

    @Test
    public void anUpgradeDatesTheReOptinByTheServersConditions() throws Exception {
        UpgradeUtil.configRequest(ctx, "test");
        awaitTraffic();

        // A package update after the config reply must set the re-opt-in date from the server's
        // conditions.
        UpgradeUtil.packageReplaced(ctx, "test");

        long date = configs.getPermissionsConfig().getReOptinActivationDate();
        // The date must be later than now and below Long.MAX_VALUE, so it is a real future time.
        assertTrue(date > System.currentTimeMillis() && date < Long.MAX_VALUE);
    }

    /**
     * Sets a guid before each command, as a registered client has, then starts the worker and
     * waits for the chain to end.
     */
    private void send(NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand command) throws Exception {
        configs.getClientConfig().setGuid("c9");
        CalldoradoCommunicationCoroutineWorker.Companion.startWorker(ctx, command);
        awaitTraffic();
    }

    @Test
    public void aLookedUpNumberStoresWhatTheServerAnswered() throws Exception {
        // The number is sent with spaces; the server still finds the business, and ret 0 with its
        // name is stored.
        send(new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Search("test", "+45 3555 1234", false, false, false));

        Search search = configs.getCommunicationConfig().getSearch();
        assertEquals(0, (int) search.getRet());
        assertEquals("Harbour Pizza", Search.getFirstName(search));
    }

    @Test
    public void anUnknownNumberIsStoredAsUnknown() throws Exception {
        // The server answers ret 100 for a number it has no entry for, and the stored search must
        // report itself unknown.
        send(new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Search("test", "+4511112222", false, false, false));

        Search search = configs.getCommunicationConfig().getSearch();
        assertEquals(100, (int) search.getRet());
        assertTrue(search.isUnknown());
    }

    @Test
    public void aRefusedRequestDoesNotStopTheNextOne() throws Exception {
        // The first request goes to an address the server answers with 404.
        CalldoradoApplication.serverUrl = server.url() + "/gone";
        // updateServerAddress(false) makes the SDK take up the changed serverUrl, here the path
        // the server answers with 404.
        configs.getCommunicationConfig().updateServerAddress(false);
        send(new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Search("test", "+4511112222", false, false, false));
        // Back to the live address; the next lookup must still go out and succeed after the
        // refused one.
        CalldoradoApplication.serverUrl = server.url();
        configs.getCommunicationConfig().updateServerAddress(false);

        send(new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Search("test", "+45 3555 1234", false, false, false));

        assertEquals("Harbour Pizza", Search.getFirstName(configs.getCommunicationConfig().getSearch()));
    }

    @Test
    public void aSpamReportAReviewAndAContactNameReachTheServer() throws Exception {
        configs.getClientConfig().setGuid("c9");
        // The spam worker is enqueued directly, with the same input keys the aftercall uses.
        WorkManager.getInstance(ctx).enqueue(new OneTimeWorkRequest.Builder(SpamReceiverWorker.class).setInputData(new Data.Builder()
                .putInt("screen_type", 2).putString("spam-number", "+4535550000").putString("spam-status", "spam").build()).build());
        awaitTraffic();
        // As the aftercall's rating card does it.
        EventDatabase.getInstance(ctx).insertEvent(new EventModel(EventModel.Screen.COMPLETED, true, true, false, EventModel.Action.REVIEW,
                EventModel.dateFormat.format(new Date()), "Harbour Pizza", "+4535551234", 4, "good; pizza"));
        // A Review command sends the review events stored in the event database.
        send(new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Review("test"));
        // As the cards page's "help us improve" card sends a name the user gave the caller.
        ContactManual contact = new ContactManual();
        contact.setName("Harbour Pizza");
        contact.setPhone("+4535551234");
        // The contact goes to the server as a JSON string inside the command.
        send(new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.ContactManual("test", ContactManual.toJson(contact).toString()));

        assertEquals("+4535550000", server.records("spam-add").get(0).getString("phone"));
        JSONObject review = server.records("review").get(0);
        assertEquals("4", review.getString("rating"));
        assertEquals("good; pizza", review.getString("review"));
        assertEquals("Harbour Pizza", server.records("contact-manual").get(0).getString("name"));
    }

    @Test
    public void anEventStoredWhileARequestIsOnItsWayIsSentLater() throws Exception {
        EventDatabase events = EventDatabase.getInstance(ctx);
        events.insertEvent(new EventModel(EventModel.Screen.COMPLETED, true, true, false, EventModel.Action.REVIEW,
                EventModel.dateFormat.format(new Date()), "Harbour Pizza", "+4535551234", 4, "good"));
        // In front of the server: the user rates another call while the request is on its way.
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        relay.createContext("/", exchange -> {
            events.insertEvent(new EventModel(EventModel.Screen.COMPLETED, true, true, false, EventModel.Action.REVIEW,
                    EventModel.dateFormat.format(new Date()), "Harbour Pizza", "+4535551234", 5, "late"));
            // Forwards path, body and content type unchanged to the real server, then copies its
            // status and body back, so the SDK sees a normal reply.
            Response reply = new OkHttpClient().newCall(new Request.Builder().url(server.url() + exchange.getRequestURI()).post(RequestBody.create(
                    exchange.getRequestBody().readAllBytes(), MediaType.get(exchange.getRequestHeaders().getFirst("Content-Type")))).build()).execute();
            byte[] body = reply.body().bytes();
            exchange.sendResponseHeaders(reply.code(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        relay.start();
        CalldoradoApplication.serverUrl = "http://127.0.0.1:" + relay.getAddress().getPort();
        configs.getCommunicationConfig().updateServerAddress(false);
        send(new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Review("test"));
        // The first send carried only "good"; "late" was stored after that request was built, so
        // it must stay pending and go with the second send.
        relay.stop(0);
        CalldoradoApplication.serverUrl = server.url();
        configs.getCommunicationConfig().updateServerAddress(false);
        send(new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Review("test"));

        List<String> reviews = new ArrayList<>();
        for (JSONObject review : server.records("review")) {
            reviews.add(review.getString("review"));
        }
        // Exactly two reviews, in that order: none lost and none sent twice.
        assertEquals(Arrays.asList("good", "late"), reviews);
    }

    @Test
    public void hostAppDataIsSentAndReadBack() throws Exception {
        configs.getClientConfig().setGuid("c9");
        HostAppDataConfig data = new HostAppDataConfig();
        HostAppData item = new HostAppData();
        item.setKey("theme");
        item.setValue("dark");
        data.getList().add(item);
        Calldorado.sendNewHostAppDataToServer(ctx, data);
        awaitTraffic();

        // One put request, whose data then reads back through the public getter.
        assertEquals(1, server.records("dynamic-config-put").size());
        assertEquals("dark", Calldorado.getHostAppDataFromServer(ctx).getList().get(0).getValue());
        // The temporary copy held while the put was pending is cleared once the server has taken
        // it.
        assertNull(configs.getHostAppConfig().getTempHostAppDataConfig());
    }

    @Test
    public void theServerDecryptsTheRequestAndItsReplyDecrypts() throws Exception {
        // Encrypts a raw command with a fresh IV and posts both, Base64-encoded, as the "iv" and
        // "req" form fields to /client.
        byte[] iv = EncryptionUtil.generateIv();
        byte[] req = EncryptionUtil.encrypt("{\"command\":{\"config\":{\"clid\":\"c9\"},\"search\":{\"phone\":\"+4535551234\"}}}".getBytes(), iv);
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/client").post(new FormBody.Builder()
                .add("iv", Base64Util.encodeBytes(iv)).add("req", Base64Util.encodeBytes(req)).build()).build()).execute().body().string();

        // The reply is Base64 between <body> and </body>; +6 skips the six characters of "<body>"
        // before the text is decoded and decrypted.
        String reply = EncryptionUtil.decrypt(Base64Util.decode(body.substring(body.indexOf("<body>") + 6, body.indexOf("</body>")).getBytes()));
        assertEquals("Harbour Pizza", new JSONObject(reply).getJSONObject("command").getJSONObject("search")
                .getJSONArray("items").getJSONObject(0).getString("name"));
    }

    @Test
    public void anErrorRetIsShownAndNothingIsApplied() throws Exception {
        // An account id the server does not know must give a ret error: its message is shown as a
        // toast, and no handshake is stored.
        configs.getClientConfig().setAccountId("unknown-account");
        UpgradeUtil.configRequest(ctx, "test");
        awaitTraffic();

        assertEquals("Invalid account id", ShadowToast.getTextOfLatestToast());
        assertFalse(configs.getClientConfig().isSrvHandshake());
    }

    @Test
    public void aFailedHostIsFollowedByTheNextOne() throws Exception {
        // Starting and then stopping a server gives an address that refuses connections.
        LocalServer dead = new LocalServer().start(0);
        dead.stop();
        // The list holds the dead server first and the live one second; the handshake can only
        // succeed if a request reaches the live one.
        configs.getCommunicationConfig().setServerAddress(new ServerAddress("0", "0", new ArrayList<>(Arrays.asList(dead.url(), server.url()))));
        configs.getCommunicationConfig().setServerAddressPointer(1);
        UpgradeUtil.configRequest(ctx, "test");
        awaitTraffic();

        assertTrue(configs.getClientConfig().isSrvHandshake());
    }
}
