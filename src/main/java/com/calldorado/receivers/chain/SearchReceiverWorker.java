package com.calldorado.receivers.chain;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.util.Base64Util;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;

import java.io.IOException;

import kotlin.coroutines.Continuation;

import unnamed.SettingsLock;

public class SearchReceiverWorker extends CoroutineWorker {

    private static final String LOG_TAG = "SearchReceiverWorker";
    private final Context appContext;

    public SearchReceiverWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        appContext = context;
    }

    private void handleInputData(Data inputData) {
        try {
            String phoneNumber = inputData.getString("phoneNumber");
            boolean isAb = inputData.getBoolean("isAb", false);
            boolean isManualSearch = inputData.getBoolean("isManualSearch", false);
            boolean isFromWic = inputData.getBoolean("isSearchFromWic", false);
            if (phoneNumber == null) {
                return;
            }
            SettingsLock.active = true;

            // Do some encryption and make a string
            byte[] iv = EncryptionUtil.generateIv();
            byte[] bytesOfPhoneNumberOfCurrentCall = phoneNumber.getBytes();
            byte[] encryptedBytesOfPhoneNumberOfCurrentCall =
                    EncryptionUtil.encrypt(bytesOfPhoneNumberOfCurrentCall, iv);
            String dataString = Base64Util.encodeBytes(encryptedBytesOfPhoneNumberOfCurrentCall);
            if (dataString == null) {
                return;
            }

            // Do some decryption and make a string
            byte[] decoded = Base64Util.decode(dataString.getBytes("UTF-8"));
            if (decoded == null) return;
            String decryptedNumberData = EncryptionUtil.decrypt(decoded, iv);
            if (decryptedNumberData == null) {
                return;
            }
            ALog.INSTANCE.d(LOG_TAG, "starting search request   manualSearch: " + isManualSearch);
            startSearch(decryptedNumberData, isAb, isManualSearch, isFromWic);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSearch(String phone, boolean isAb, boolean manualSearch, boolean searchFromWic) {
        CalldoradoStats.dispatchCDOEvent(appContext, "call_identify_request");
        CalldoradoApplication.getInstance(appContext)
                .getConfigs()
                .getCommunicationConfig()
                .setManualSearch(manualSearch);
        CalldoradoCommunicationCoroutineWorker.Companion.startWorker(
                appContext,
                new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Search(
                        "SearchReceiver",
                        phone,
                        isAb,
                        manualSearch,
                        searchFromWic));
    }

    public static void enqueueSearch(Context context, String phoneNumber, boolean isAb) {
        if (context != null && !SettingsLock.active) {
            unnamed.SettingsLock.active = true;
            enqueueSearchWork(context, phoneNumber, isAb, false, false);
        }
    }

    public static void enqueueSearchWork(
            Context context,
            String phoneNumber,
            boolean isAb,
            boolean isManualSearch,
            boolean isSearchFromWic) {
        Data.Builder data = new Data.Builder();
        data.putString("phoneNumber", phoneNumber);
        data.putBoolean("isAb", isAb);
        data.putBoolean("isManualSearch", isManualSearch);
        data.putBoolean("isSearchFromWic", isSearchFromWic);
        OneTimeWorkRequest.Builder transferBuilder =
                new OneTimeWorkRequest.Builder(SearchReceiverWorker.class);
        OneTimeWorkRequest transferWork = transferBuilder.setInputData(data.build()).build();
        WorkManager.getInstance(context).enqueue(transferWork);
    }

    @Override
    public Object doWork(@NonNull Continuation continuation) {
        handleInputData(getInputData());
        return ListenableWorker.Result.success();
    }
}
