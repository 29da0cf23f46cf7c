/*
 * Runs as a WorkManager job that reads a screen type, a number and a spam status from its input
 * data. It stores them as a SPAM event in EventDatabase, with a timestamp in UTC. It then starts
 * the communication worker with a SpamAdd command. doWork reports success once the event has been
 * recorded.
 */
package com.calldorado.receivers.chain;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;

import java.util.Calendar;
import java.util.TimeZone;

import kotlin.coroutines.Continuation;

/**
 * Worker class that handles sending spam request to backend.
 */
public class SpamReceiverWorker extends CoroutineWorker {

    private final Context appContext;

    public SpamReceiverWorker(@NonNull final Context context,
                              @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
        appContext = context;
    }

    /**
     * Maps the screen code as follows: 1 is SEARCH, 3 MISSED, 4 REDIAL, 5 AUTOSUGGEST and 6
     * UNKNOWN. Any other value, including 0 and 2, stays COMPLETED. Case 6 falls into default,
     * which only breaks, so it still yields UNKNOWN.
     */
    private void recordSpamEvent(int screenType, String number, String spamStatus) {
        // Sets the time zone on the shared static formatter, so this and later uses of
        // EventModel.dateFormat format in UTC.
        EventModel.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        String currentTimeStamp = EventModel.dateFormat.format(c.getTime());

        EventModel.Screen type = EventModel.Screen.COMPLETED;
        switch (screenType) {
            case 1:
                type = EventModel.Screen.SEARCH;
                break;
            case 3:
                type = EventModel.Screen.MISSED;
                break;
            case 4:
                type = EventModel.Screen.REDIAL;
                break;
            case 5:
                type = EventModel.Screen.AUTOSUGGEST;
                break;
            case 6:
                type = EventModel.Screen.UNKNOWN;
            default:
                break;
        }

        EventModel spamEventModel = new EventModel(type, false, false, false, EventModel.Action.SPAM,
                currentTimeStamp, spamStatus, number);
        EventDatabase.getInstance(appContext).insertEvent(spamEventModel);

        CalldoradoCommunicationCoroutineWorker.Companion.startWorker(appContext,
                new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.SpamAdd("SpamReceiver"));
    }

    @Override
    public Object doWork(@NonNull final Continuation continuation) {
        int screen;
        String spamNumber;
        String status;

        Data inputData = getInputData();
        // A missing screen_type reads as 0, which becomes COMPLETED. Missing number or status keys
        // come back as null and are passed on unchanged.
        screen = inputData.getInt("screen_type",0);
        spamNumber = inputData.getString("spam-number");
        status = inputData.getString("spam-status");

        recordSpamEvent(screen, spamNumber, status);
        // There is no retry or failure result; success is returned whenever recordSpamEvent
        // returns normally.
        return ListenableWorker.Result.success();
    }
}
