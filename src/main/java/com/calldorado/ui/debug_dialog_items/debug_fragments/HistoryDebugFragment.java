/*
 * Builds a debug page, entirely in code, for viewing and editing the history store through
 * HistoryUtil. setupComposeView makes the empty vertical root, and onLayoutReady then adds a
 * header, buttons for inserting a dummy event, deleting everything and reloading, and a scrolling
 * text view. Each button acts on the store and then redraws the text view from
 * HistoryUtil.getAllEntries, so the text is re-read after every button action.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.log.ClogLogger;
import com.calldorado.ui.debug_dialog_items.debug_fragments.BaseDebugFragment;
import com.calldorado.util.history.HistoryList;
import com.calldorado.util.history.HistoryUtil;

public class HistoryDebugFragment extends BaseDebugFragment {

    private static final String TAG = "HistoryDebugFragment";
    private LinearLayout rootLayout;
    private Context context;

    private TextView headerView;
    private TextView historyView;


    private View createDeleteAllButton() {
        Button deleteAllButton = new Button(context);
        deleteAllButton.setText("Delete all entries");
        deleteAllButton.setOnClickListener(v -> {
            // Deleting first and re-reading afterwards lets the view confirm the store is empty.
            HistoryUtil.deleteEntireHistory(context);
            showHistory(HistoryUtil.getAllEntries(context));
        });

        return  deleteAllButton;
    }

    private View createHeaderView() {
        headerView = new TextView(context);
        headerView.setText("History room database");
        headerView.setTextColor(Color.BLACK);
        return headerView;
    }


    private View createInsertEventButton() {
        Button addHistoryEventButton = new Button(context);
        addHistoryEventButton.setText("Insert random event");
        addHistoryEventButton.setOnClickListener(v -> {
            // The toast shows the boolean HistoryUtil returns; the list is re-read either way.
            boolean success = HistoryUtil.addDummyHistoryEvent(context);
            Toast.makeText(context, "Inserted with success = " + success, Toast.LENGTH_SHORT).show();

            showHistory(HistoryUtil.getAllEntries(context));
        });

        return addHistoryEventButton;
    }

    private View createGetAllButton() {
        Button getAllEvents = new Button(context);
        getAllEvents.setText("Get all events");
        getAllEvents.setOnClickListener(v -> {
            HistoryList list = HistoryUtil.getAllEntries(context);
            // Logs how many entries came back before drawing them.
            ClogLogger.logDebug(TAG, "getAllEventsButton: list " + list.size());
            showHistory(list);
        });

        return getAllEvents;
    }

    /**
     * Writes list.toString() under a fixed heading, or null text when the list is null, and
     * returns the same view so it can be added to a layout. historyView must exist before the
     * first call.
     */
    private View showHistory(HistoryList list) {
        if (list == null) {
            historyView.setText("History room database:\n null");
        } else {
            historyView.setText("History room database:\n" + list.toString());
        }
        return historyView;
    }


    @Override
    public void onPageHidden() {

    }


    public static HistoryDebugFragment newInstance(){
        Bundle b = new Bundle();
        // This page name matches getTitle.
        b.putString("PAGE_NAME_KEY", "History");
        HistoryDebugFragment f = new HistoryDebugFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public String getTitle() {
        return "History";
    }

    @Override
    protected int getLayoutResId() {
        // No XML layout id; the view tree comes from setupComposeView instead.
        return View.NO_ID;
    }

    @Override
    protected View setupComposeView(View view) {
        // Click handlers and view builders use this cached context, so setupComposeView must run
        // before onLayoutReady.
        context = getContext();
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(layoutParams);
        return  rootLayout;
    }

    @Override
    protected void onLayoutReady(View returnedView) {
        rootLayout.addView(createHeaderView());
        rootLayout.addView(createInsertEventButton());
        rootLayout.addView(drawSeparator());
        rootLayout.addView(createDeleteAllButton());
        rootLayout.addView(drawSeparator());
        rootLayout.addView(createGetAllButton());

        // Created before showHistory(null) below, which returns it for adding and shows the null
        // placeholder until the real list is loaded.
        historyView = new TextView(context);
        historyView.setTextColor(Color.BLACK);
        // Lets the text scroll when the history is longer than the view.
        historyView.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        historyView.setLayoutParams(layoutParams);
        rootLayout.addView(showHistory(null));

        rootLayout.addView(drawSeparator());
        // Fills the view with the current entries once the layout is built.
        showHistory(HistoryUtil.getAllEntries(context));
    }


}
