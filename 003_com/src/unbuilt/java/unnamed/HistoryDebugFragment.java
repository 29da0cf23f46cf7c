/*
 * Debug page that shows the history database contents as text, with buttons to insert a dummy
 * event, delete every entry and reload the list. createContentView stores the context and builds
 * an empty vertical LinearLayout. bindViews then fills that layout, so it depends on
 * createContentView having run first. Every button handler re-reads all entries through
 * HistoryUtil and hands them to showEntries, which overwrites the one shared resultView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.util.history.HistoryList;
import com.calldorado.util.history.HistoryUtil;

public class HistoryDebugFragment extends DebugFragment {

    /**
     * Used only by the log line in the list button handler.
     */
    private static final String TAG = "TxK";
    /**
     * Captured in createContentView and used by every view builder and click handler, so it is
     * null before that call.
     */
    private Context context;
    private TextView headerView;
    private LinearLayout rootLayout;
    private TextView resultView;

    /**
     * After the delete, the entries are read again so the text view shows the emptied history
     * straight away.
     */
    private View createDeleteButton() {
        Button deleteAll = new Button(context);
        deleteAll.setText("Delete all entries");

        deleteAll.setOnClickListener(view -> {
            HistoryUtil.deleteEntireHistory(context);
            HistoryList list = HistoryUtil.getAllEntries(context);
            showEntries(list);
        });
        return deleteAll;
    }

    /**
     * The header is kept in a field as well as being returned for adding to the layout.
     */
    private View createHeaderView() {
        headerView = new TextView(context);
        headerView.setText("History room database");
        headerView.setTextColor(Color.BLACK);
        return headerView;
    }

    /**
     * The toast shows the boolean result of the insert. The list is refreshed whether the insert
     * succeeded or not.
     */
    private View createInsertButton() {
        Button insert = new Button(context);
        insert.setText("Insert random event");

        insert.setOnClickListener(view -> {
            boolean success = HistoryUtil.addDummyHistoryEvent(context);
            Toast.makeText(context, "Inserted with success = " + success, Toast.LENGTH_SHORT).show();
            HistoryList list = HistoryUtil.getAllEntries(context);
            showEntries(list);
        });
        return insert;
    }

    private View createListButton() {
        Button list = new Button(context);
        list.setText("Get all events");
        list.setOnClickListener(view -> {
            HistoryList eventList = HistoryUtil.getAllEntries(context);
            ALog.INSTANCE.d(TAG, "getAllEventsButton: list " + eventList.size());
            showEntries(eventList);
        });
        return list;
    }

    /**
     * Returns the same resultView each time, so bindViews can set its text and add it to the
     * layout in one call. A null list shows the literal text "null". resultView must already
     * exist, which only holds after bindViews has created it.
     */
    private View showEntries(HistoryList events) {
        if (events == null)
            resultView.setText("History room database:\n null");
        else
            resultView.setText("History room database:\n" + events.toString());
        return resultView;
    }

    /**
     * Stores the page name "History" in the arguments bundle under "PAGE_NAME_KEY".
     */
    public static HistoryDebugFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "History");
        HistoryDebugFragment fragment = new HistoryDebugFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Returns -1 instead of a layout resource id, because the view tree is built in code in
        // createContentView.
        return -1;
    }

    @Override
    protected View createContentView(View layoutInflater) {
        context = getContext();
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(params);

        return rootLayout;
    }

    @Override
    protected void bindViews(View content) {
        // The order of the addView calls fixes the top-to-bottom order on screen: header, insert,
        // delete, list, then the result text.
        rootLayout.addView(createHeaderView());
        rootLayout.addView(createInsertButton());
        rootLayout.addView(createDivider());
        rootLayout.addView(createDeleteButton());
        rootLayout.addView(createDivider());
        rootLayout.addView(createListButton());

        resultView = new TextView(context);
        resultView.setTextColor(Color.BLACK);
        // The scrolling movement method lets a long entry dump scroll inside the TextView itself.
        resultView.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        resultView.setLayoutParams(params);

        // First adds the view with placeholder "null" text, then fills it with real data a few
        // lines below.
        rootLayout.addView(showEntries(null));
        rootLayout.addView(createDivider());

        // Initial load, so the page opens with the current history instead of the placeholder.
        HistoryList list = HistoryUtil.getAllEntries(context);
        showEntries(list);
    }

    @Override
    public void setup() {

    }

    @Override
    public String getTitle() {
        return "History";
    }
}
