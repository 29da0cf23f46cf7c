/*
 * Receives phone-state broadcasts and passes them to CallStateHandler, and offers a static reset
 * that clears per-call state before a new call. The reset writes to three places: the
 * CalldoradoApplication singleton, several Configs sections, and the shared PhoneState. It runs in
 * one of two modes. When called for the show-last-aftercall feature, it resets only the in-memory
 * aftercall and ad state and the stored day marker. Otherwise it also clears the stored call data
 * and starts a fresh PhoneState record.
 */
package com.calldorado.receivers.chain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.WicForegroundService;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import unnamed.CallStateHandler;
import unnamed.PhoneState;
import unnamed.SettingsLock;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneStateReceiver";

    /**
     * When isFromShowLastAftercallFeature is true, several things are kept: the stored call
     * timestamps, the WIC counters and flags, the contact and search data, and the PhoneState
     * fields. Only isIncoming comes from the caller; every other PhoneState value is either the
     * current time or cleared.
     */
    public static void resetCallValues(Context context, boolean isIncoming, boolean isFromShowLastAftercallFeature) {
        ALog.INSTANCE.d(TAG, "resetValues: start");

        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
        Configs configs = calldoradoApplication.getConfigs();
        PhoneState phoneState = calldoradoApplication.getPhoneState();

        calldoradoApplication.aftercallActive = true;
        calldoradoApplication.resetValues();
        calldoradoApplication.setCallEndTime(0L);
        calldoradoApplication.screenState = CalldoradoApplication.ScreenState.AFTERCALL_SCREEN;
        configs.getAftercallConfig().setAftercallShown(false);
        calldoradoApplication.aftercallReady = false;
        calldoradoApplication.callCount = 0;
        calldoradoApplication.adMode = CalldoradoApplication.AdMode.DYNAMIC;
        // updateCallState runs after the fields above are assigned, so it sees the reset values.
        calldoradoApplication.updateCallState();

        setupMaxAdClicksPerDayValues(configs.getClientConfig());
        CardsViewPage.weatherCardShownCounter = 0;

        if (isFromShowLastAftercallFeature) {
            return;
        }

        // Beyond this point the reset only runs for a real new call. It logs a ringing event and
        // stamps the current time into several configs.
        configs.getPermissionsConfig().setLastCallTime(System.currentTimeMillis());
        configs.getWicConfig().setWicCallCount(0);
        configs.getDebugConfig().setLastCallCommited(System.currentTimeMillis());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enableWicStats",
                false).apply();


        WicForegroundService.saveInvestigationTimestamp(context, "INVESTIGATION_KEY_LATEST_CALL_START");
        CalldoradoStats.dispatchCDOEvent(context, "ps_ringing_call");

        ContactApi.getApi().setContact(null, false, TAG);
        configs.getCommunicationConfig().setSearch(null, "$TAG 2");
        configs.getWicConfig().setWicCallActive(false);
        unnamed.SettingsLock.active = false;
        // Sets the call start to now and clears the number, formatted number and length, so no
        // data from the previous call carries over.
        phoneState.setTimeWhenCallInitiated(System.currentTimeMillis());
        phoneState.setFormattedNumber(null);
        phoneState.setCurrentCallLength(0L);
        phoneState.setPhoneNumber(null);
        phoneState.setIncomingCall(isIncoming);
        ALog.INSTANCE.d(TAG, "resetValues: end");
    }

    /**
     * Stores today's day of year, which ranges from 1 to 366, in ClientConfig when it differs from
     * the saved value. For example, 1 February gives 32.
     */
    private static void setupMaxAdClicksPerDayValues(ClientConfig clientConfig) {
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();//get current date time with Calender()
        calendar.setTime(currentDate);
        int todayDate = calendar.get(Calendar.DAY_OF_YEAR);
        if (todayDate != clientConfig.getLastAftercallDay()) {
            clientConfig.setLastAftercallDay(todayDate);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Objects.equals also returns false for a null action, so any intent other than
        // ACTION_PHONE_STATE_CHANGED is ignored.
        if (!Objects.equals(intent.getAction(), android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            return;
        }
        CallStateHandler.onPhoneStateChanged(context, intent);
    }
}
