/*
 * Builds a debug page that shows the stored history entries and lets the user insert a random
 * event, delete every entry or reload the list. getView creates an empty vertical LinearLayout,
 * and layoutReady then fills it with a title, three buttons, separators and a scrollable text
 * view, and finally loads all entries into that text view. Each button handler changes or reads
 * the history through HistoryUtil and then rewrites the text view through showEntries, so after
 * each click it shows the result of a fresh query. The handlers use the shared context, rootLayout
 * and logView fields, so they rely on getView and layoutReady having run first.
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

import com.calldorado.util.history.HistoryList;
import com.calldorado.util.history.HistoryUtil;

import unnamed.ClogLogger;

public class HistoryFragment extends BaseDebugFragment {
    private static final String TAG = "BHj";
    /**
     * Set in getView; every create method and click handler reads it, so none of them may run
     * before getView.
     */
    private Context context;

    private TextView logView;
    private TextView titleView;
    private LinearLayout rootLayout;

    public HistoryFragment() {
    }

    @Override
    public String getFragmentName() {
        return "History";
    }


    private View createDeleteButton() {
        Button deleteAllEntriesButton;
        deleteAllEntriesButton = new Button(context);
        deleteAllEntriesButton.setText("Delete all entries");
        // The handler re-reads the store instead of just blanking the view, so the text shows what
        // the store really holds after the delete.
        deleteAllEntriesButton.setOnClickListener(view -> {
            HistoryUtil.deleteEntireHistory(context);
            showEntries(HistoryUtil.getAllEntries(context));
        });
        return deleteAllEntriesButton;
    }

    private View createTitleView() {
        TextView t;
        titleView = new TextView(context);
        t = titleView;
        t.setText("History room database");
        t.setTextColor(Color.BLACK);
        return titleView;
    }

    private View createInsertButton() {
        Button addHistoryItemButton;
        addHistoryItemButton = new Button(context);
        addHistoryItemButton.setText("Insert random event");
        addHistoryItemButton.setOnClickListener(view -> {
            // The insert result is only reported in the toast; the list is re-read whether or not
            // the insert succeeded.
            boolean add = HistoryUtil.addDummyHistoryEvent(context);
            Toast.makeText(context, "Inserted with success = " + add, Toast.LENGTH_SHORT).show();
            showEntries(HistoryUtil.getAllEntries(context));
        });
        return addHistoryItemButton;
    }

    private View createGetAllButton() {
        Button getAllEventsButton;
        getAllEventsButton = new Button(context);
        getAllEventsButton.setText("Get all events");
        getAllEventsButton.setOnClickListener(view -> {
            HistoryList list = HistoryUtil.getAllEntries(context);
            // The size is logged before display; this call reads size() directly, so it relies on
            // getAllEntries returning a list rather than null.
            ClogLogger.debug(TAG, "getAllEventsButton: list " + list.size());
            showEntries(list);
        });
        return getAllEventsButton;
    }

    /**
     * Replaces the whole text of logView under a fixed header line, and prints "null" after the
     * header for a null list. It returns logView so layoutReady can add the view and set its first
     * text in one call.
     */
    private View showEntries(HistoryList historyEventList) {
        if (historyEventList == null) {
            logView.setText("History room database:\n null");
        } else {
            logView.setText("History room database:\n" + historyEventList.toString());
        }
        return logView;
    }

    /**
     * Puts the page name into the argument bundle under PAGE_NAME_KEY before the fragment is
     * handed out.
     */
    public static HistoryFragment newInstance() {

        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "History");

        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int setLayout() {
        // Returns the MATCH_PARENT constant rather than a layout resource, since this page builds
        // all its views in code.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected View getView(View v) {
        // The context is captured here and stored for the click handlers and create methods used
        // later.
        context = getContext();
        ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(viewParams);
        return rootLayout;
    }

    @Override
    protected void layoutReady(View view) {
        // The order of these addView calls sets the vertical order on screen: title, insert
        // button, separator, delete button, separator, get-all button, log text, separator.
        rootLayout.addView(createTitleView());
        rootLayout.addView(createInsertButton());
        rootLayout.addView(drawSeparator());
        rootLayout.addView(createDeleteButton());
        rootLayout.addView(drawSeparator());
        rootLayout.addView(createGetAllButton());
        // logView must exist before showEntries is first called below, because showEntries writes
        // into it.
        logView = new TextView(context);
        logView.setTextColor(Color.BLACK);
        logView.setMovementMethod(new ScrollingMovementMethod());
        ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        logView.setLayoutParams(viewParams);
        // Adds the log view with placeholder "null" text; the call two lines down then replaces it
        // with the real entries.
        rootLayout.addView(showEntries(null));
        rootLayout.addView(drawSeparator());
        showEntries(HistoryUtil.getAllEntries(context));
    }

    @Override
    public void onPageSelected() {

    }
}
