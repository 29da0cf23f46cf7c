/*
 * Builds a debug page in code that shows and edits the ad waterfalls kept in the application's ad
 * container, requests a test ad, and shows counters and loading settings. getView assembles the
 * view tree once by calling the create and init helpers in a fixed order: initSpinner fills
 * spinnerList before initRecyclerView reads it, and the recycler adapter exists before
 * updateWaterfallStatus uses it. The spinner, the recycler adapter and adProfileList share state,
 * so choosing, adding or removing a zone swaps adProfileList and passes it to the adapter. On
 * releases before Lollipop the page binds to AdLoadingService, registers itself as its buffer
 * listener and redraws the buffer section when buffers arrive. A local broadcast receiver,
 * registered in onStart and removed in onStop, refreshes the waterfall status text.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import adbuffer.AdBuffer;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.R;
import com.calldorado.android.actionreceiver.chain.AdListUpdater;
import com.calldorado.android.ad.AdContainer;
import com.calldorado.android.ad.AdFetchState;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ad.AdRequestTask;
import com.calldorado.android.ad.AdResultSet;
import com.calldorado.android.ad.AdZoneIds;
import com.calldorado.android.ad.AdBufferListener;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.waterfall.DragStartListener;
import com.calldorado.android.ui.debugDialogItems.waterfall.ItemTouchCallback;
import com.calldorado.android.ui.debugDialogItems.waterfall.RecyclerListAdapter;
import com.calldorado.android.ui.debugDialogItems.waterfall.SpinnerAdapter;
import com.calldorado.android.ui.debugDialogItems.waterfall.WaterfallActivity;
import com.calldorado.data.AdProfileList;
import com.calldorado.data.AdProfileModel;
import com.calldorado.data.AdZone;
import com.calldorado.data.AdZoneList;
import com.calldorado.util.ViewUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One page of the debug screen. It is also the buffer listener handed to AdLoadingService and the
 * selection listener of the zone spinner through onItemSelected.
 */
public class AdFragment extends BaseFragment implements AdBufferListener, AdapterView.OnItemSelectedListener
{
    /**
     * Log tag passed to every Logger2 call in this page.
     */
    private static final String TAG = AdFragment.class.getSimpleName();
    /**
     * Page name, returned by getFragmentName and stored in the arguments by newInstance.
     */
    private static final String NAME = "Ads";

    /**
     * Captured from getContext() at the start of getView. The view helpers and onStop all use it,
     * so getView has to run before any of them.
     */
    private Context context;
    private FrameLayout adLayoutContainer;
    private ScrollView mainScrollView;
    /**
     * Set by a click on the test ad button and cleared by the first global layout after the ad
     * view is added. The page therefore scrolls to the bottom once per request, not on every later
     * layout pass.
     */
    private boolean customWaterfallShouldScrollToBottom = false;
    /**
     * True only while the pre-Lollipop bind made in getView is active. onStop checks it to decide
     * whether to unbind.
     */
    private boolean adLoadingBound = false;
    /**
     * Vertical column holding the waterfall controls. setBufferLayout appends the ad queue section
     * at its end and later replaces it.
     */
    LinearLayout basell;
    /**
     * Source of the ad loading mode, the debug ad timeout and the total counters shown on this
     * page.
     */
    private ClientConfig clientConfig;

    /**
     * Filled by updateWaterfallStatus. It keeps no text until that method finds the default zone.
     */
    private TextView waterfallStatusTv;
    private TextView buffersizeTv;
    private TextView activeWaterfallTv;
    private TextView startIdTv;
    private LinearLayout fillStatusLl;
    private TextView adResultTv;

    /**
     * The buffer section most recently added to basell. setBufferLayout keeps it so it can remove
     * the old section before adding a fresh one. It is null until the first draw.
     */
    private LinearLayout adQueueLayout;
    /**
     * Set only in adLoadingConnection.onServiceConnected. setBufferLayout returns early while it
     * is null.
     */
    private AdLoadingService adLoadingService;

    RecyclerListAdapter adapter;
    /**
     * Profile list of the zone currently shown in the recycler. It is the container's own list, so
     * edits made through it change the container.
     */
    private AdProfileList adProfileList;
    Spinner spinner;
    /**
     * Zone names from adZoneList in the same order, followed by the "+ New Zone" entry. An index
     * below size - 1 therefore maps to adZoneList.get(index), and a size of 1 means there are no
     * zones.
     */
    ArrayList<String> spinnerList;
    /**
     * Holds the full zone list. Every zone and profile edit on this page goes through it.
     */
    private AdContainer adContainer;
    RecyclerView recyclerView;
    private CalldoradoApplication calldoradoApplication;
    /**
     * Created in initRecyclerView right after the adapter. The adapter's drag callback calls it,
     * which only happens on a drag after setup is complete.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Filtered copy rebuilt by getZones. The spinner is built from it, not from the container's
     * full list.
     */
    private AdZoneList adZoneList;


    /**
     * Returns -1 instead of a layout resource id. This page builds all of its views in code in
     * getView.
     */
    @Override
    protected int setLayout()
    {
        return -1;
    }

    /**
     * Builds the page and returns the scroll view as its root. The spinner object is created
     * before createWaterfallRecyclerView, which fills it and creates the adapter.
     * updateWaterfallStatus runs only after waterfallStatusTv and the adapter exist. basell
     * receives its children in display order, and the test ad section is added below it.
     */
    @Override
    protected View getView(View v)
    {
        context = getContext();
        calldoradoApplication = CalldoradoApplication.getInstance(context);
        adContainer = calldoradoApplication.getAdContainer();
        // Guarantees a non-null zone list for getZones, findZone and addZone later on.
        if(adContainer.getAdZoneList() == null){
            adContainer.setAdZoneList(new AdZoneList());
        }
        clientConfig = calldoradoApplication.getClientConfig();
        spinner = new Spinner(context);

        // Binds only on releases before Lollipop. On newer releases adLoadingService stays null,
        // so setBufferLayout returns early and the active waterfall and buffer labels keep their
        // placeholder text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            Intent intent = new Intent(context, AdLoadingService.class);
            adLoadingBound = context.bindService(intent, adLoadingConnection, Context.BIND_AUTO_CREATE);
        }

        mainScrollView = new ScrollView(context);
        // Height 0 with weight 2 lets the scroll view take a weighted share of a vertical
        // LinearLayout parent instead of a fixed height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f);

        // 20 dp converted to pixels and rounded up. For example, at density 1.5 this gives 30 px,
        // and at density 1.33 it gives 26.6, rounded to 27. Without a context the margin is 0.
        params.topMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (float) 20.0f, context.getResources().getDisplayMetrics())) : 0;

        // Stretches the content to at least the scroll view's height when the content is shorter.
        mainScrollView.setFillViewport(true);
        mainScrollView.setLayoutParams(params);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        basell = new LinearLayout(context);

        // Wrap-content with 8 dp side margins. It is applied when basell is added to the outer
        // layout near the end of this method.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.setMargins(ViewUtils.dpToPx(context, 8), 0, ViewUtils.dpToPx(context, 8), 0);
        basell.addView(createWaterfallHeader());
        basell.addView(createWaterfallRecyclerView());
        LinearLayout.LayoutParams params3 =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        basell.setOrientation(LinearLayout.VERTICAL);
        basell.setLayoutParams(params3);
        basell.addView(createWaterfallLayout());


        basell.addView(drawSeparator());
        basell.addView(createForceNoFillLayout());
        basell.addView(drawSeparator());


        // These two calls only create the text views. They are added to basell just below, and
        // updateStartID writes their values later.
        createActiveWaterfallTextView();
        createBufferSizeTextView();
        basell.addView(activeWaterfallTv);
        basell.addView(buffersizeTv);

        basell.addView(drawSeparator());
        basell.addView(createAdProviderSDKTextView());

        basell.addView(drawSeparator());
        basell.addView(createAdTimeoutLayout2());

        basell.addView(drawSeparator());

        // Fills the status text from the AdProfileModel, if any, stored under
        // AD_DEBUG_BROADCAST_EXTRA in the hosting activity's intent. A missing extra yields null,
        // which updateWaterfallStatus handles by never marking success.
        updateWaterfallStatus((AdProfileModel) getActivity().getIntent()
                .getSerializableExtra(AD_DEBUG_BROADCAST_EXTRA));
        layout.addView(basell, params2);
        layout.addView(createDemoWaterfall());
        layout.addView(drawSeparator());
        mainScrollView.addView(layout);
        return mainScrollView;
    }

    /**
     * Builds the test ad button and the frame that shows its result. A click disables the button
     * and shows a progress bar. The AdRequestTask callback re-enables the button and removes the
     * bar, and if an ad view came back it replaces the frame's contents with that view.
     */
    private View createDemoWaterfall()
    {
        LinearLayout layout = new LinearLayout(getDebugActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        adLayoutContainer = new FrameLayout(getDebugActivity());
        final Button button = new Button(getDebugActivity());
        button.setText("Request waterfall ad");
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(view ->
        {
            customWaterfallShouldScrollToBottom = true;
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
            ProgressBar pb = new ProgressBar(getDebugActivity());
            adLayoutContainer.addView(pb);
            adLayoutContainer.invalidate();

            // The button and progress bar are restored before the null check, so a null result
            // also leaves the page usable.
            new AdRequestTask(getDebugActivity(), adResultSet ->
            {
                button.setEnabled(true);
                button.setTextColor(Color.WHITE);
                adLayoutContainer.removeView(pb);
                adLayoutContainer.invalidate();

                if (adResultSet == null)
                {
                    Logger2.d(TAG, "adResultSet is null..returning");
                    return;
                }

                ViewGroup adView = adResultSet.getAdLoader().getAdView();
                if (adView != null && adLayoutContainer != null)
                {
                    // A view that already has a parent cannot be added to another ViewGroup;
                    // addView throws IllegalStateException. The ad view is therefore detached from
                    // any earlier parent first.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null)
                        parent.removeView(adView);
                    Logger2.d(TAG, "adView=" + adView.toString());
                    Logger2.d(TAG, "adView dim = " + adView.getWidth() + "," + adView.getHeight());
                    adLayoutContainer.removeAllViews();
                    // The listener is added before addView, so the layout pass triggered by the
                    // new ad view scrolls the page down. The flag limits the scroll to that first
                    // pass.
                    adLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                    {
                        if (customWaterfallShouldScrollToBottom)
                        {
                            customWaterfallShouldScrollToBottom = false;
                            mainScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    adLayoutContainer.addView(adView);
                }
                else
                {
                    Logger2.e(TAG, "adView or adLayoutContainer is null " +
                            "   adView = null? " + (adView == null) +
                            "," +
                            "        adLayoutContainer = null? " + (adLayoutContainer == null));
                }
            }, AdResultSet.LoadTrigger.CALL);
            // Scrolls immediately so the frame holding the progress bar comes into view while the
            // request runs.
            mainScrollView.fullScroll(View.FOCUS_DOWN);
        });

        layout.addView(button);
        layout.addView(adLayoutContainer);

        return layout;
    }

    /**
     * Reloads the first zone's profiles into the adapter when at least one zone exists. The check
     * is size > 1 because "+ New Zone" is always present. Otherwise the adapter gets an empty
     * list. This relies on the adapter created in getView.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (spinnerList != null && spinnerList.size() > 1)
        {

            adProfileList = adContainer.getAdZoneList().findZone(spinnerList.get(0)).getAdProfileList();
        }
        else
        {
            adProfileList = new AdProfileList();
            while (adProfileList.size() > 0)
            {
                adProfileList.remove(0);
            }
        }
        adapter.setProfiles(adProfileList);
    }

    /**
     * Registers for local AD_DEBUG_BROADCAST_ACTION broadcasts. onStop unregisters, so status
     * updates arrive only between the two calls.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        LocalBroadcastManager.getInstance(context).registerReceiver(waterfallUpdateReceiver, new IntentFilter(AD_DEBUG_BROADCAST_ACTION));
    }

    /**
     * Rebuilds adZoneList from the container, in container order. It keeps zones whose name
     * contains "interstitial" (case-sensitive) or equals the one fixed name; every other zone
     * stays out of the spinner. For example, "aftercall_exit_interstitial" is kept. A null
     * container list yields an empty adZoneList.
     */
    private void getZones()
    {
        adZoneList = new AdZoneList();
        AdZoneList zones;
        if ((zones = adContainer.getAdZoneList()) != null)
        {
            for (AdZone z : zones)
            {
                if (z.getName().contains("interstitial") || z.getName().equals("completed_in_phonebook_business_bottom"))
                {
                    adZoneList.add(z);
                }
            }
        }
    }

    /**
     * initSpinner must run before initRecyclerView because the latter reads spinnerList. In the
     * row, the recycler and the "+" button split the width 9 to 1, so 90% and 10%. The row has a
     * fixed height of 150 dp.
     */
    private View createWaterfallRecyclerView()
    {
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        initSpinner();
        initRecyclerView();
        Button add_btn = createAddBtn();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(recyclerView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 9.0f));
        linearLayout.addView(add_btn, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ViewUtils.dpToPx(context, 8), 0, ViewUtils.dpToPx(context, 8));
        parentLayout.addView(spinner, params);
        parentLayout.addView(linearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 150)));

        return parentLayout;
    }

    /**
     * The "+" button adds a provider to the selected zone. It does nothing while the selected
     * entry's text contains "New", which is the case for the "+ New Zone" entry.
     */
    private Button createAddBtn()
    {
        final Button add_btn = new Button(context);
        add_btn.setText("+");
        add_btn.setTextColor(Color.GREEN);
        add_btn.setBackgroundColor(Color.rgb(195, 197, 201));
        add_btn.setTextSize(32);
        add_btn.setOnClickListener(view ->
                {
                    if (!((String) spinner.getSelectedItem()).contains("New"))
                    {
                        addProvider();
                    }
                }
        );

        return add_btn;
    }

    /**
     * Shows the first zone's profiles, or an empty list when spinnerList holds only "+ New Zone",
     * in a horizontal RecyclerView. ItemTouchCallback and ItemTouchHelper provide drag reordering.
     * Precondition: initSpinner has run. Each name in spinnerList except the last comes from the
     * container, so findZone finds it.
     */
    public void initRecyclerView()
    {
        if (spinnerList.size() > 1)
        {
            adProfileList = adContainer.getAdZoneList().findZone(spinnerList.get(0)).getAdProfileList();
        }
        else
        {
            adProfileList = new AdProfileList();
        }
        // The drag listener uses touchHelper, which is assigned further down. It is only invoked
        // on a drag, after this method has finished.
        adapter = new RecyclerListAdapter(context,
                adProfileList, new DragStartListener()
        {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder)
            {
                touchHelper.startDrag(holder);
            }
        }, 1);
        recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        ItemTouchHelper.Callback _ithCallback = new ItemTouchCallback(adapter);
        touchHelper = new ItemTouchHelper(_ithCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        // Touches on the recycler ask the ancestors not to intercept, so the scroll view does not
        // take over a drag. Returning false still lets the recycler and the touch helper handle
        // the events.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
            {
                //Prevents parent scrolling views from interfering with re-ordering of views.
                rv.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
            {
                // Not used
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
            {
                // Not used
            }
        });

        recyclerView.setBackgroundColor(Color.rgb(242, 244, 247));

    }

    /**
     * Rebuilds adZoneList and spinnerList and gives the spinner a new adapter. It runs again after
     * each zone add or remove so the spinner matches the container. For example, zones A and B
     * give ["A", "B", "+ New Zone"]: index 2 opens addZone, and index 0 or 1 removes that zone.
     */
    private void initSpinner()
    {
        getZones();
        spinnerList = new ArrayList<>();

        for (AdZone z : adZoneList)
        {
            spinnerList.add(z.getName());
        }
        spinnerList.add("+ New Zone");

        // The last entry is "+ New Zone"; any other entry removes its zone
        final SpinnerAdapter adapter = new SpinnerAdapter(context, R.layout.cdo_item_waterfall_zone, spinnerList, position ->
        {
            if (position == spinnerList.size() - 1)
            {
                addZone();
                return;
            }
            removeZone(position);
        });

        // Tints the spinner background with the debug_text colour. SRC_ATOP keeps the drawable's
        // shape and replaces its colour.
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.debug_text), PorterDuff.Mode.SRC_ATOP);
        spinner.setAdapter(adapter);
        // onItemSelected maps each selection to that zone's profiles.
        spinner.setOnItemSelectedListener(this);

    }

    /**
     * Opens a dialog listing provider names from a string array: interstitial_items when the
     * selected zone name contains "interstitial" in any case, default_items otherwise. Picking a
     * name appends a new AdProfileModel to that zone's list in the container, with size
     * INTERSTITIAL for interstitial zones. It then refreshes the adapter and scrolls to the new
     * item.
     */
    private void addProvider()
    {
        // The spinner position indexes spinnerList. The "+" button ignores the "+ New Zone" entry,
        // so this normally names a real zone.
        final String zoneName = spinnerList.get(spinner.getSelectedItemPosition());
        final String[] providers;
        if (zoneName.toLowerCase().contains("interstitial"))
        {
            providers = getResources().getStringArray(R.array.interstitial_items);
        }
        else
        {
            providers = getResources().getStringArray(R.array.default_items);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        LayoutInflater factory = getLayoutInflater();
        final View v = factory.inflate(R.layout.cdo_list, null);
        alertDialog.setView(v);
        alertDialog.setTitle("Add provider");

        ListView list = (ListView) v.findViewById(R.id.listView1);
        ArrayAdapter<String> a = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, providers);
        list.setAdapter(a);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // This is the fragment's RecyclerListAdapter field. If it is null, nothing is
                // added, but the dialog still closes.
                if (adapter != null)
                {
                    AdProfileModel adProfileModel = new AdProfileModel(providers[position]);
                    if (zoneName.toLowerCase().contains("interstitial"))
                    {
                        adProfileModel.setAdSize("INTERSTITIAL");
                    }
                    adContainer.getAdZoneList().findZone(zoneName).getAdProfileList().add(adProfileModel);
                    getZones();
                    adProfileList = adContainer.getAdZoneList().findZone(zoneName).getAdProfileList();
                    adapter.setProfiles(adProfileList);
                    adapter.notifyDataSetChanged();
                    // size - 1 is the index of the profile just appended. For example, with 3
                    // profiles the recycler scrolls to position 2.
                    recyclerView.smoothScrollToPosition(adProfileList.size() - 1);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Offers the fixed candidate zones that are not yet shown: the default zone plus four
     * interstitial names, minus every name in adZoneList. For example, if adZoneList holds
     * "aftercall_enter_interstitial", the dialog lists the other four. The check uses the filtered
     * list, not the container's full list.
     */
    private void addZone()
    {
        final List<String> fixedZones = new ArrayList<>();
        fixedZones.add(AdZoneIds.getDefaultZone());
        fixedZones.add("aftercall_enter_interstitial");
        fixedZones.add("aftercall_exit_interstitial");
        fixedZones.add("settings_enter_interstitial");
        fixedZones.add("settings_exit_interstitial");

        List<String> zoneNamesToRemove = new ArrayList<>();
        for (AdZone z : adZoneList)
        {
            zoneNamesToRemove.add(z.getName());
        }
        fixedZones.removeAll(zoneNamesToRemove);

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        LayoutInflater factory = getLayoutInflater();
        final View v = factory.inflate(R.layout.cdo_list, null);
        alertDialog.setView(v);
        alertDialog.setTitle("Add zone");

        ListView list = (ListView) v.findViewById(R.id.listView1);
        ArrayAdapter<String> a = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fixedZones);
        list.setAdapter(a);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Adds the zone to the container. initSpinner then rebuilds the filtered list and
                // the spinner so the new zone appears.
                adContainer.getAdZoneList().add(new AdZone(fixedZones.get(position)));
                spinnerList.add(fixedZones.get(position));
                initSpinner();

                // Selects the entry just before "+ New Zone", which is the last zone in
                // adZoneList. With two zones, spinnerList has 3 entries and index 1 is selected.
                if (spinnerList.size() > 1)
                {
                    adProfileList = adZoneList.get((spinnerList.size()) - 2).getAdProfileList();
                    spinner.setSelection(spinnerList.size() - 2);
                }

                adapter.setProfiles(adProfileList);
                alertDialog.dismiss();
            }
        });

        // Cancelling the dialog (back button or touch outside) shows the profiles of the
        // container's first zone and selects the first spinner entry. Nothing changes when the
        // container has no zones.
        alertDialog.setOnCancelListener(dialogInterface ->
        {
            if (adContainer.getAdZoneList().size() > 0)
            {
                adProfileList = adContainer.getAdZoneList().get(0).getAdProfileList();
                adapter.setProfiles(adProfileList);
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }
        });

        alertDialog.show();

    }

    /**
     * Removes the zone named at spinner index position from the container, then rebuilds the
     * filtered list and the spinner. Afterwards it shows the first remaining zone's profiles, or
     * an empty list if none remain. position must be below size - 1, because the last index
     * belongs to "+ New Zone".
     */
    private void removeZone(int position)
    {
        String zoneName = spinnerList.get(position);
        adContainer.getAdZoneList().removeZone(zoneName);
        getZones();
        initSpinner();

        if (adZoneList.size() > 0)
        {
            adProfileList = adZoneList.get(0).getAdProfileList();
            adapter.setProfiles(adProfileList);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.setProfiles(new AdProfileList());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the recycler to the selected zone's profiles. An entry whose text contains "New" is
     * skipped here.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        if (!spinnerList.get(i).contains("New"))
        {
            adProfileList = adContainer.getAdZoneList().findZone(spinnerList.get(i)).getAdProfileList();
            adapter.setProfiles(adProfileList);

        }

    }

    /**
     * Required by AdapterView.OnItemSelectedListener. Keeping the current list needs no action.
     */
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    @Override
    public void onPageSelected()
    {

    }

    /**
     * Builds the loading mode buttons and the debug interval row. The button that matches the
     * stored mode starts disabled, and the interval row is visible only in mode 4. Ok accepts only
     * non-empty numeric input, for example "30", stores it as the debug ad timeout and, before
     * Lollipop, passes it to the service.
     */
    private View createAdTimeoutLayout2()
    {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button btnOn = new Button(context);
        btnOn.setText("Load Always");
        Button btnOff = new Button(context);
        btnOff.setText("Load on call");
        // Loading mode 4 = load always, 3 = load on call
        if (clientConfig.getAdLoadingMode() == 4)
        {
            btnOff.setEnabled(true);
            btnOn.setEnabled(false);
        }
        else
        {
            btnOff.setEnabled(false);
            btnOn.setEnabled(true);
        }

        TextView textLabel = new TextView(context);
        textLabel.setText("Load intervals: (sec)");
        textLabel.setTextColor(Color.BLACK);

        final EditText et = new EditText(getContext());
        et.setHint("(0=default)");
        et.setTextColor(Color.BLACK);
        Button ok = new Button(getContext());
        ok.setText("Ok");
        ok.setOnClickListener(v ->
        {

            String input = et.getText().toString();

            if (!TextUtils.isEmpty(input))
            {
                if (ViewUtils.isNumeric(input))
                {
                    clientConfig.setDebugAdTimeout(Long.valueOf(input));
                    Logger2.d(TAG, "time = " + input);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        Intent intent = new Intent(context, AdLoadingService.class);
                        // Binds a separate connection for this purpose. Once connected, it pushes
                        // the stored timeout to the service, shows a toast and refreshes the
                        // active waterfall and buffer counts.
                        context.bindService(intent, new ServiceConnection()
                        {

                            @Override
                            public void onServiceConnected(ComponentName className, IBinder service)
                            {
                                Logger2.d(TAG, "binding to AdLoadingService to set debug time");
                                Logger2.d(TAG, "clientConfig.getDebugAdTimeout() = " + clientConfig.getDebugAdTimeout());
                                DebugActivity.adServiceBound = true;
                                AdLoadingService ls = ((AdLoadingService.LocalBinder) service).getService();
                                ls.setDebugTime(clientConfig.getDebugAdTimeout());
                                Toast.makeText(context, "Debug time updated = " + input, Toast.LENGTH_SHORT).show();
                                updateStartID(ls.getActiveWaterfalls(), CalldoradoApplication.getInstance(context).getAdBuffer().getBufferSize());
                            }

                            public void onServiceDisconnected(ComponentName arg0)
                            {
                                DebugActivity.adServiceBound = false;
                                Logger2.d(TAG, "unbinding from AdLoadingService");
                            }
                        }, Context.BIND_AUTO_CREATE);
                    }
                    else
                    {
                        Toast.makeText(getDebugActivity(), "Can't be after lollipop", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Each mode button stores its mode in the client config, swaps which button of the pair is
        // enabled, and shows the interval row only for mode 4. This mirrors the initial state set
        // above.
        btnOn.setOnClickListener(v ->
        {
            clientConfig.setAdLoadingMode(4);
            innerLayout.setVisibility(View.VISIBLE);
            btnOff.setEnabled(true);
            btnOn.setEnabled(false);
        });

        btnOff.setOnClickListener(v ->
        {
            clientConfig.setAdLoadingMode(3);
            innerLayout.setVisibility(View.GONE);
            btnOff.setEnabled(false);
            btnOn.setEnabled(true);
        });

        // Width 0 with weight 1 shares a row equally: the three interval items each take a third,
        // and the two mode buttons each take half.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        LinearLayout.LayoutParams params2 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        innerLayout.addView(textLabel, params);
        innerLayout.addView(et, params);
        innerLayout.addView(ok, params);
        // The interval row's initial visibility follows the stored mode.
        innerLayout.setVisibility(clientConfig.getAdLoadingMode() == 4 ? View.VISIBLE : View.GONE);

        buttonsLayout.addView(btnOn, params);

        buttonsLayout.addView(btnOff, params);

        ll.addView(buttonsLayout, params2);
        ll.addView(innerLayout, params2);
        return ll;
    }

    /**
     * Bold section label. The leading newline puts a blank line above it.
     */
    private View createWaterfallHeader()
    {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setText("\nWaterfalls:");
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        return tv;
    }

    /**
     * Holds waterfallStatusTv, which updateWaterfallStatus fills later, plus a button that opens
     * WaterfallActivity and a reset button. The total counters are read once here, so they show
     * the values from when the page was built.
     */
    private View createWaterfallLayout()
    {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        waterfallStatusTv = new TextView(getContext());
        waterfallStatusTv.setTextColor(Color.BLACK);
        ll.addView(waterfallStatusTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final Button btnCustomWaterfall = new Button(getContext());
        btnCustomWaterfall.setText("Set custom waterfall");
        btnCustomWaterfall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), WaterfallActivity.class);
                if (getContext() != null)
                {
                    getContext().startActivity(intent);
                }
            }
        });

        final Button btnResetWaterfall = new Button(getContext());
        btnResetWaterfall.setText("Reset waterfall");
        btnResetWaterfall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset turns the custom waterfall off, empties the stored ad list string and then
                // calls AdListUpdater.update with this page's tag.
                CalldoradoApplication cda = CalldoradoApplication.getInstance(getActivity());
                ClientConfig cc = cda.getClientConfig();
                cc.setCustomWaterfallEnabled(false);
                Logger2.d(TAG, "Requesting new ad list");
                AdContainer adc = cda.getAdContainer();
                adc.setAdListString("");
                AdListUpdater.update(context, TAG);
            }
        });

        StringBuilder sb = new StringBuilder();
        sb.append("\nTotal counters:");
        sb.append("\nTotalAftercallCounter=" + clientConfig.getTotalAftercallCounter());
        sb.append("\nTotalInterstitialControllerRequestCounter=" + clientConfig.getTotalInterstitialControllerRequestCounter());
        sb.append("\nTotalInterstitialDFPRequestCounter=" + clientConfig.getTotalInterstitialDfpRequestCounter());
        sb.append("\nTotalInterstitialFailed=" + clientConfig.getTotalInterstitialFailed());
        sb.append("\nTotalInterstitialSuccess=" + clientConfig.getTotalInterstitialSuccess());
        sb.append("\nTotalLoadscreenStarted=" + clientConfig.getTotalLoadscreenStarted());
        sb.append("\nTotalTimeouts=" + clientConfig.getTotalTimeouts());
        sb.append("\nTotalInterstitialsShown=" + clientConfig.getTotalInterstitialsShown());

        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setText(sb.toString());

        ll.addView(tv);

        return ll;
    }

    /**
     * Creates the label with placeholder text. updateStartID replaces the text once the service
     * connects.
     */
    public void createActiveWaterfallTextView()
    {
        activeWaterfallTv = new TextView(context);
        activeWaterfallTv.setText("Active waterfalls");
        activeWaterfallTv.setTextColor(Color.BLACK);
    }

    public void createBufferSizeTextView()
    {
        buffersizeTv = new TextView(context);
        buffersizeTv.setText("Buffersize");
        buffersizeTv.setTextColor(Color.BLACK);
    }

    /**
     * Shows a fixed comma-separated list of ad SDK coordinates, one per line, by replacing each
     * comma with a newline.
     */
    public View createAdProviderSDKTextView()
    {
        String sdkList = "com.google.android.gms:play-services-ads:17.1.1,com.facebook.android:audience-network-sdk:5.1.0,com.mopub:mopub-sdk-banner:5.4.1,com.smaato:soma:9.1.3,com.flurry.android:ads:8.2.0,com.mopub:mopub-sdk-native-video:5.4.1";
        sdkList = sdkList.replace(",", "\n");
        TextView sdkTv = new TextView(context);
        sdkTv.setTextColor(Color.BLACK);
        sdkTv.setText("Ad providers: \n" + sdkList);
        return sdkTv;
    }

    /**
     * Holds only startIdTv, created with the text for an ID of 0.
     */
    public View createForceNoFillLayout()
    {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        startIdTv = new TextView(context);
        startIdTv.setText("Ad loading service start cmd ID = 0");
        startIdTv.setTextColor(Color.BLACK);
        ll.addView(startIdTv);

        return ll;
    }

    /**
     * Fragments are recreated through their no-argument constructor, and arguments set here
     * survive that recreation, so the page name is stored in them.
     */
    public static AdFragment newInstance()
    {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", NAME);
        AdFragment adFragment = new AdFragment();
        adFragment.setArguments(args);

        return adFragment;
    }


    /**
     * Acts only when the container has the default zone; otherwise the status text is left
     * untouched. It also points the adapter at the default zone's profiles. The text lists the
     * zone, the latest call times, the trigger, any waterfall error and one line per profile. Last
     * comes the loaded ad's type and size when the incoming model matched a profile whose status
     * is SUCCESS.
     */
    private void updateWaterfallStatus(AdProfileModel adProfileModelIncoming)
    {
        if (adContainer != null && adContainer.getAdZoneList() != null
                && adContainer.getAdZoneList().findZone(AdZoneIds.getDefaultZone()) != null)
        {
            adProfileList = adContainer.getAdZoneList().findZone(AdZoneIds.getDefaultZone()).getAdProfileList();

            adapter.setProfiles(adProfileList);
            Logger2.d(TAG, "adProfileModels size = " + adProfileList.size());
            waterfallStatusTv.setText("");

            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("Zone=" + AdZoneIds.getDefaultZone() + "\n");
            sb.append("Latest call start = " + getInvestigationParam("INVESTIGATION_KEY_LATEST_CALL_START"));
            sb.append(", end = " + getInvestigationParam("INVESTIGATION_KEY_LATEST_CALL_END") + "\n");
            sb.append("Waterfall trigger=" + getInvestigationParam("INVESTIGATION_KEY_TRIGGER_NAME") + " at " + getInvestigationParam("INVESTIGATION_KEY_TRIGGER_TIME_START") + "\n");
            if (TextUtils.isEmpty(getInvestigationParam("INVESTIGATION_KEY_WATERFALL_ERROR")) == false)
            {
                sb.append("Waterfall error=" + getInvestigationParam("INVESTIGATION_KEY_WATERFALL_ERROR") + "\n");
            }
            // Every non-null profile gets a line whether it matches or not. Matching by ad unit id
            // only decides success. Null profiles are logged and skipped.
            boolean success = false;

            for (AdProfileModel model : adProfileList)
            {
                if (model != null && adProfileModelIncoming != null && model.getAdUnitId() != null && model.getAdUnitId().equals(
                        adProfileModelIncoming.getAdUnitId()))
                {
                    sb.append(buildStringModel(model));
                    if (model.getRequestStatus().equals(AdFetchState.SUCCESS.name()))
                    {
                        success = true;
                    }
                }
                else if (model != null)
                {
                    sb.append(buildStringModel(model));
                }
                else
                {
                    Logger2.e(TAG, "adProfileModel==null, not updating");
                }
            }

            // success can only be true when adProfileModelIncoming is non-null, because it is set
            // only inside the match branch. Width -1 prints "Dynamic_height", and width 320 with
            // height 50 prints "320X50". Width 0 omits the size line, and an empty ad size omits
            // the type line.
            if (success == true)
            {
                String type = "\nAd type loaded: ";
                String size = "\nAd size loaded: ";
                String finalType = type + adProfileModelIncoming.getAdSize();
                String finalSize =
                        size + (adProfileModelIncoming.width == -1?
                                "Dynamic_height" :
                                ((adProfileModelIncoming.width + "X" + adProfileModelIncoming.height)));

                if (!adProfileModelIncoming.getAdSize().isEmpty())
                {
                    sb.append(finalType);
                }
                if (adProfileModelIncoming.width != 0)
                {
                    sb.append(finalSize);
                }
            }

            waterfallStatusTv.setText(sb, TextView.BufferType.SPANNABLE);
            waterfallStatusTv.invalidate();
        }
    }

    /**
     * Reads one value from the private "investigation_prefs" preferences. Stored times are epoch
     * milliseconds: Format.format accepts the boxed long as a Number and prints it as HH:mm:ss:SSS
     * in the default time zone, for example "14:03:07:125". A missing time reads as 0 and prints
     * "-". Missing strings and unknown keys give "".
     */
    private String getInvestigationParam(String key)
    {
        SharedPreferences sp = ((Context) getDebugActivity()).getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        Format dateFormatter = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());

        if ("INVESTIGATION_KEY_TRIGGER_NAME".equals(key))
        {
            sb.append(sp.getString("INVESTIGATION_KEY_TRIGGER_NAME", ""));
        }
        else if ("INVESTIGATION_KEY_TRIGGER_TIME_START".equals(key))
        {
            long epochStart = sp.getLong("INVESTIGATION_KEY_TRIGGER_TIME_START", 0);
            sb.append(epochStart == 0? "-" : dateFormatter.format(epochStart));
        }
        else if ("INVESTIGATION_KEY_LATEST_CALL_START".equals(key))
        {
            long epochStart = sp.getLong("INVESTIGATION_KEY_LATEST_CALL_START", 0);
            sb.append(epochStart == 0? "-" : dateFormatter.format(epochStart));
        }
        else if ("INVESTIGATION_KEY_LATEST_CALL_END".equals(key))
        {
            long epochEnd = sp.getLong("INVESTIGATION_KEY_LATEST_CALL_END", 0);
            sb.append(epochEnd == 0? "-" : dateFormatter.format(epochEnd));
        }
        else if ("INVESTIGATION_KEY_WATERFALL_ERROR".equals(key))
        {
            sb.append(sp.getString("INVESTIGATION_KEY_WATERFALL_ERROR", ""));
        }
        return sb.toString();
    }

    /**
     * Builds one line: the provider in upper case and bold, ": ", then the status. SUCCESS is
     * green and bold, any status starting with FAILED is red and bold, NOT_REQUESTED is blue,
     * IN_TRANSIT is black and bold, and all others are black. Each optional field is left out when
     * it holds its "-", null or 0 value. For example: "PROV: SUCCESS, s=... e=... d=120ms.".
     */
    private SpannableStringBuilder buildStringModel(AdProfileModel model)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        Logger2.i(TAG, model.toString());

        SpannableString providerS = new SpannableString(model.getProvider().toUpperCase());
        providerS.setSpan(new StyleSpan(Typeface.BOLD), 0, model.getProvider().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(providerS).append(": ");
        SpannableString statusS = new SpannableString(model.getRequestStatus());

        if (model.getRequestStatus().equals(String.valueOf(AdFetchState.SUCCESS)))
        {
            statusS.setSpan(new ForegroundColorSpan(Color.GREEN), 0, model.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusS.setSpan(new StyleSpan(Typeface.BOLD), 0, model.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if (model.getRequestStatus().startsWith(String.valueOf(AdFetchState.FAILED)))
        {
            statusS.setSpan(new ForegroundColorSpan(Color.RED), 0, model.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusS.setSpan(new StyleSpan(Typeface.BOLD), 0, model.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if (model.getRequestStatus().equals(String.valueOf(AdFetchState.NOT_REQUESTED)))
        {
            statusS.setSpan(new ForegroundColorSpan(Color.BLUE), 0, model.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if (model.getRequestStatus().equals(String.valueOf(AdFetchState.IN_TRANSIT)))
        {
            statusS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, model.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusS.setSpan(new StyleSpan(Typeface.BOLD), 0, model.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            statusS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, model.getRequestStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        sb.append(statusS);
        if (!"-".equals(model.getRequestStartedFormatted()))
        {
            sb.append(", s=" + model.getRequestStartedFormatted());
        }
        if (!"-".equals(model.getRequestEndedFormatted()))
        {
            sb.append(" e=" + model.getRequestEndedFormatted());
        }
        if (!"-".equals(model.getRequestDuration()))
        {
            sb.append(" d=" + model.getRequestDuration() + "ms.");
        }
        if (model.getNetworkAllDetails() != null)
        {
            sb.append(", n=" + model.getNetworkAllDetails());
        }
        if (model.getKbpsOnStart() != 0)
        {
            sb.append(", kbps=" + String.valueOf(model.getKbpsOnStart()));
        }
        if (model.getLoadedFrom() != null)
        {
            sb.append(", loadedFrom=" + String.valueOf(model.getLoadedFrom()));
        }

        sb.append("\n");
        return sb;
    }

    /**
     * On each local broadcast, rebuilds the status text. It passes the model stored under
     * AD_DEBUG_BROADCAST_EXTRA in getActivity().getIntent() to updateWaterfallStatus.
     */
    private BroadcastReceiver waterfallUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger2.d(TAG, "waterfallUpdateReceiver");
            AdProfileModel adProfileModelIncoming =
                    (AdProfileModel) (getActivity()).getIntent()
                            .getSerializableExtra(AD_DEBUG_BROADCAST_EXTRA);

            updateWaterfallStatus(adProfileModelIncoming);
        }
    };

    /**
     * Unregisters the receiver registered in onStart, before the base class stops.
     */
    @Override
    public void onStop()
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(waterfallUpdateReceiver);
        // The unbind mirrors the bind in getView. adServiceBound is static in DebugActivity and
        // shared by both service connections in this page, so adLoadingBound decides here.
        if (adLoadingBound && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            context.unbindService(adLoadingConnection);
            adLoadingBound = false;
            DebugActivity.adServiceBound = false;
        }

        super.onStop();
    }

    /**
     * Writes the two counts into their labels. For example, (2, 5) gives "Active waterfalls = 2"
     * and "Buffersize = 5". Service connection callbacks run on the main thread, so the views can
     * be touched here.
     */
    private void updateStartID(int activeWaterfalls, int bufferSize)
    {
        activeWaterfallTv.setText("Active waterfalls = " + String.valueOf(activeWaterfalls));
        buffersizeTv.setText("Buffersize = " + String.valueOf(bufferSize));
        activeWaterfallTv.invalidate();
        buffersizeTv.invalidate();
        startIdTv.invalidate();
    }

    /**
     * Used only by the pre-Lollipop bind in getView. On connection it stores the service before
     * calling setBufferLayout, which needs it, then fills the counts. Finally it registers this
     * fragment as the buffer listener so later onBufferIncoming calls redraw the buffer section.
     */
    private ServiceConnection adLoadingConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Logger2.d(TAG, "binding to AdLoadingService to set debug ad info");
            DebugActivity.adServiceBound = true;

            adLoadingService = ((AdLoadingService.LocalBinder) service).getService();
            setBufferLayout();
            updateStartID(adLoadingService.getActiveWaterfalls(), CalldoradoApplication.getInstance(context).getAdBuffer().getBufferSize());

            adLoadingService.setBufferListener(AdFragment.this);
        }

        public void onServiceDisconnected(ComponentName arg0)
        {
            DebugActivity.adServiceBound = false;
            Logger2.d(TAG, "unbinding from AdLoadingService");
        }
    };

    /**
     * Replaces the buffer section at the end of basell: it removes the old section, then adds a
     * header with the buffer length and one line per buffered AdResultSet from toLogString. For
     * example, two buffered entries give a header reporting 2 and two item lines. It does nothing
     * until the service is connected.
     */
    private void setBufferLayout()
    {
        if (adLoadingService == null)
        {
            return;
        }

        if (adQueueLayout != null)
        {
            basell.removeView(adQueueLayout);
            basell.invalidate();
        }

        adQueueLayout = new LinearLayout(context);
        adQueueLayout.setOrientation(LinearLayout.VERTICAL);

        AdBuffer list = CalldoradoApplication.getInstance(context).getAdBuffer();

        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setText("\nAd queue buffer length is = "
                + list.size() + "\n");
        Logger2.d(TAG, "Ad queue buffer length is = "
                + list.size());

        adQueueLayout.addView(tv);
        for (AdResultSet adSet : list)
        {
            TextView adTv = new TextView(context);
            adTv.setText("Ad buffer item = " + adSet.toLogString(getContext()));
            Logger2.d(TAG, "Ad buffer item = " + adSet.toLogString(getContext()));

            adTv.setTextColor(Color.BLACK);
            adQueueLayout.addView(adTv);
        }
        basell.addView(adQueueLayout);
        basell.invalidate();
    }

    /**
     * Action of the local broadcast this page registers for in onStart.
     */
    public static final String AD_DEBUG_BROADCAST_ACTION = "AD_DEBUG_BROADCAST_ACTION";
    /**
     * Intent extra key for the AdProfileModel read in getView and in the receiver.
     */
    public static final String AD_DEBUG_BROADCAST_EXTRA = "AD_DEBUG_BROADCAST_EXTRA";

    /**
     * Called by AdLoadingService after onServiceConnected registers this page. It redraws only
     * while the shared static flag reports a bound connection.
     */
    @Override
    public void onBufferIncoming()
    {
        Logger2.d(TAG, "onBufferIncoming");
        if (DebugActivity.adServiceBound)
        {
            setBufferLayout();
        }
    }

    /**
     * Returns "Ads", the same name newInstance puts into the arguments.
     */
    @Override
    public String getFragmentName()
    {
        return NAME;
    }
}
