/*
 * Debug page that lists logged network entries in a reversed RecyclerView, with two floating
 * buttons: one clears the log and one sends it by email. The layout comes from a resource;
 * setupComposeView finds the RecyclerView, and onLayoutReady then creates the adapter and wires
 * the buttons. On Lollipop and later the adapter starts with the saved list, and otherwise it
 * starts empty. The adapter holds the current list: getNetworkModels reads from it, and updateList
 * replaces its items on the UI thread, but only while isResumed, which onResume and onPause
 * toggle.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// PARKED(debug:AdLoadingService) import com.calldorado.ad.AdLoadingService;
import com.calldorado.android.R;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.util.CdoNetworkManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import unnamed.CastGuard;
import com.calldorado.log.ClogLogger;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import unnamed.NetworkModelAdapter;

public class NetworkDetailsFragment extends BaseDebugFragment
        implements CdoNetworkManager.CdoNetworkListener
{

    private static final String TAG = "NetworkDetailsFragment";
    private RecyclerView recyclerView;
    /**
     * True only between onResume and onPause; updateList ignores updates outside that window.
     */
    private boolean isResumed = false;
    /**
     * Stays null until onLayoutReady, which is why getNetworkModels and updateList both check it.
     */
    private NetworkModelAdapter adapter;
    /**
     * onDestroy unbinds only when this is true; onServiceDisconnected resets it to false.
     */
    private boolean isBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            ClogLogger.logDebug(TAG, "Bound to AdLoadingService");
            // PARKED(debug:AdLoadingService) CastGuard.check(service);
            // PARKED(debug:AdLoadingService) throw null;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
            ClogLogger.logDebug(TAG, "unbinding from AdLoadingService");
        }
    };

    private void sendEmail() {

        // Does nothing if the adapter has not been created yet, since there is no log to attach.
        if (getNetworkModels() == null) {
            return;
        }

        String[] TO = {"recipient@mail.example"};
        String[] CC = {"copy@mail.example"};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Network issue");
        // The body is a prompt, some blank lines and a dashed separator, followed by the list's
        // toFormattedString output.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Describe the network problem or the scenario:\n\n\n --------------------------------\nNetwork log: \n" + getNetworkModels().toFormattedString());

        try {
            // The chooser lets the user pick a mail app; if none can handle the intent, the
            // exception is caught and a toast is shown instead.
            getDebugActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getDebugActivity(),
                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates list of network models
     */
    private void updateList(final NetworkModelList networkModelList) {
        if (isResumed) {
            // The change is posted to the UI thread so that the adapter is only updated there,
            // whichever thread calls this method.
            getDebugActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable because it runs later, on the UI thread.
                    if (adapter != null) {
                        adapter.setItems(networkModelList);
                    }
                }
            });
        }
    }

    public NetworkDetailsFragment() {
    }

    /**
     * Gets list of networkModels from adapter
     *
     * @return NetworkModelList
     */
    private NetworkModelList getNetworkModels() {
        if (adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    @Override
    public String getTitle() {
        return "Network";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cdo_fragment_debug_network;
    }

    @Override
    protected View setupComposeView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_debug_network_rv);
        return v;
    }

    @Override
    public void onPageSelected() {
        // Called when the pager shows this page. It scrolls to position size(), for example 5 when
        // there are five entries. If the view or adapter is not ready yet, it only logs which one
        // is missing.
        if (recyclerView != null && getNetworkModels() != null) {
            ClogLogger.logDebug(TAG, "smoothScrollToPosition " + getNetworkModels().size());
            recyclerView.smoothScrollToPosition(getNetworkModels().size());
        } else {
            ClogLogger.logDebug(TAG, "recyclerView=" + recyclerView + ", networkModelsList=" + getNetworkModels());
        }
    }

    @Override
    protected void onLayoutReady(View view) {

        // On API 21 and later the saved list is loaded; below that, bindLoadingService is called
        // and the adapter starts empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter = new NetworkModelAdapter(getDebugActivity(), DebugUtils.loadNetworkList(getDebugActivity()));
        } else {
            bindLoadingService();
            adapter = new NetworkModelAdapter(getDebugActivity(), new NetworkModelList());
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getDebugActivity());
        // A reversed layout draws adapter position 0 at the bottom, with later positions stacked
        // above it.
        layoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        final FloatingActionButton clearButton = (FloatingActionButton) view.findViewById(R.id.fab_clear);
        final FloatingActionButton emailButton = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Both states map to the same orange, so the buttons look the same whether enabled or
        // pressed. ColorStateList uses the first matching state set, so an enabled, pressed button
        // matches the enabled entry.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{android.R.attr.state_pressed},  // pressed
        };

        int[] colors = new int[]{
                ContextCompat.getColor(getDebugActivity(), R.color.cdo_orange),
                ContextCompat.getColor(getDebugActivity(), R.color.cdo_orange)
        };
        ColorStateList fabBackground = new ColorStateList(states, colors);

        clearButton.setBackgroundTintList(fabBackground);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View fabView) {

                final AlertDialog alertDialog = new AlertDialog.Builder(getDebugActivity()).create();

                final View view = getLayoutInflater().inflate(R.layout.cdo_list, null);
                alertDialog.setView(view);
                alertDialog.setTitle("Clear all network logs");

                final ListView listview = (ListView) view.findViewById(R.id.listView1);
                ArrayAdapter arrayAdapter = new ArrayAdapter(getDebugActivity(),
                        android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.network_items));
                listview.setAdapter(arrayAdapter);

                // The handler ignores the position, so tapping any item in the list performs the
                // same clear.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NetworkModelList networkModelsList = new NetworkModelList();
                        // The empty list is saved only when the activity is present, but
                        // updateList below still runs either way.
                        if (getDebugActivity() != null) {
                            DebugUtils.saveNetworkList(getDebugActivity(), networkModelsList);
                        }
                        // The on-screen list is replaced only if the fragment is currently
                        // resumed.
                        updateList(networkModelsList);
                        alertDialog.dismiss();

                        // The snackbar is anchored to the clear button that opened the dialog.
                        Snackbar.make(fabView, "Cleared logs", Snackbar.LENGTH_SHORT).show();
                    }
                });

                alertDialog.show();
            }
        });

        emailButton.setBackgroundTintList(fabBackground);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fabView) {
                sendEmail();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
    }

    @Override
    public void onPause() {
        // Cleared before the base class pauses, so no list update is posted once the pause starts.
        isResumed = false;

        super.onPause();
    }

    public void bindLoadingService() {
        // PARKED(debug:AdLoadingService) Intent intent = new Intent(getDebugActivity(), AdLoadingService.class);
        // PARKED(debug:AdLoadingService) getDebugActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (isBound) {
            getDebugActivity().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkAvailable() {
        // Network availability is only logged here; the list is not refreshed.
        ClogLogger.logDebug(TAG, "onNetworkAvailable!");
    }

}
