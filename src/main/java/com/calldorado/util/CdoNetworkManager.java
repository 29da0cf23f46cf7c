/*
 * Watches the device's default network through ConnectivityManager and tells one listener when a
 * network becomes available, either from the registered callback or when onComplete receives true.
 * setupNetworkListener registers a callback only while no earlier registration is active, which
 * isDefaultNetworkCallbackSet tracks. onAvailable notifies and then calls
 * unregisterNetworkListener, which clears that flag, so another setup call is needed to listen
 * again. In debug mode, the available, lost and unavailable events each record an entry that save
 * appends to a list loaded lazily from DebugUtils storage and then writes back in full.
 */
package com.calldorado.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.ui.debug_dialog_items.model.NetworkModel;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Process-wide singleton around a default network callback. Each registration reports to the
 * listener at most once, on the first available network.
 */
public class CdoNetworkManager implements GenericCompletedListener
{
    /**
     * Called from onAvailable in the network callback and from onComplete when it receives true.
     */
    public interface CdoNetworkListener
    {
        void onNetworkAvailable();
    }

    private static final String TAG = "CdoNetworkManager";
    /**
     * Set once by getInstance and never cleared in this class, so the first context and listener
     * last for the process.
     */
    private static CdoNetworkManager instance;
    /**
     * Null until the first save or readNetworkItemsStored; after that, entries are appended in
     * memory.
     */
    private NetworkModelList networkModelsList;
    private CalldoradoApplication calldoradoApplication;
    private CdoNetworkListener cdoNetworkListener;
    private Context context;
    /**
     * Null before the first registration; unregisterNetworkListener passes whatever value is held
     * here.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * True from a successful registration until unregisterNetworkListener runs.
     */
    private boolean isDefaultNetworkCallbackSet = false;


    private CdoNetworkManager(@NonNull Context context, @NonNull CdoNetworkListener cdoNetworkListener)
    {
        this.context = context;
        this.cdoNetworkListener = cdoNetworkListener;
        calldoradoApplication = CalldoradoApplication.getInstance(context);
    }

    /**
     * Double-checked creation. The first caller's context and listener are kept, and arguments
     * from later calls are ignored.
     */
    public static CdoNetworkManager getInstance(@NonNull final Context context, @NonNull CdoNetworkListener cdoNetworkListener)
    {
        if (instance == null) {
            synchronized (CdoNetworkManager.class) {
                if (instance == null) {
                    instance = new CdoNetworkManager(context, cdoNetworkListener);
                }
            }
        }
        // Later calls get this same object back, whatever arguments they pass.
        return instance;
    }

    /**
     * Loads the stored list before the first append, then saves the whole list on every append.
     */
    private void save(NetworkModel networkModelItem)
    {
        // The stored list is read only for the first append, so in-memory entries are not
        // overwritten afterwards.
        if (networkModelsList == null) {
            readNetworkItemsStored();
        }
        networkModelsList.add(networkModelItem);
        DebugUtils.saveNetworkList(context, networkModelsList);
    }

    /**
     * Registers a default network callback that notifies the listener once a network becomes available.
     */
    public void setupNetworkListener()
    {

        // A new callback object is built on every call, even when the flag blocks registration; in
        // that case it is never registered and is discarded.
        final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback()
        {
            @Override
            public void onAvailable(@NotNull Network network)
            {
                super.onAvailable(network);
                ALog.INSTANCE.i(TAG, "onAvailable network info = " + network.toString());
                // Network details are recorded only in debug mode (DebugConfig).
                if (calldoradoApplication.getConfigs().getDebugConfig().isDebugMode()) {
                    // Appends the bandwidth and the literal "Kbps" with no space, so a reading of
                    // 5000 gives "<details> Speed:5000Kbps".
                    String networkInfo = NetworkUtil.getAllNetworkDetails(context) + " Speed:" + NetworkUtil.getDownStreamBandwidthInKbps(context) + "Kbps";
                    // Each entry gets a fresh random UUID, the event name, the network text, a
                    // null fourth field and the current time in milliseconds.
                    NetworkModel networkModel = new NetworkModel(
                            UUID.randomUUID().toString(), "onAvailable", networkInfo, null, System.currentTimeMillis()
                    );
                    save(networkModel);
                }
                // Notify first, then unregister. Later network changes reach the listener only
                // after setupNetworkListener is called again.
                cdoNetworkListener.onNetworkAvailable();
                // Unregistering here also resets the flag, so the next setupNetworkListener call
                // can register a fresh callback.
                unregisterNetworkListener();
            }

            // Delegates to the platform default only and records nothing.
            @Override
            public void onLosing(@NotNull Network network, int maxMsToLive)
            {
                super.onLosing(network, maxMsToLive);
            }

            // Records the loss only in debug mode; the listener is not told and the callback stays
            // registered.
            @Override
            public void onLost(@NotNull Network network)
            {
                super.onLost(network);
                ALog.INSTANCE.i(TAG, "onLost network info = " + network.toString());
                if (calldoradoApplication.getConfigs().getDebugConfig().isDebugMode()) {
                    String networkInfo = NetworkUtil.getAllNetworkDetails(context) + " Speed:" + NetworkUtil.getDownStreamBandwidthInKbps(context) + "Kbps";
                    NetworkModel networkModel = new NetworkModel(
                            UUID.randomUUID().toString(), "onLost", networkInfo, null, System.currentTimeMillis()
                    );
                    save(networkModel);
                }
            }

            // Like onLost, this only records an entry in debug mode and neither notifies nor
            // unregisters.
            @Override
            public void onUnavailable()
            {
                super.onUnavailable();
                ALog.INSTANCE.i(TAG, "onUnavailable");
                if (calldoradoApplication.getConfigs().getDebugConfig().isDebugMode()) {

                    String networkInfo = NetworkUtil.getAllNetworkDetails(context) + " Speed:" + NetworkUtil.getDownStreamBandwidthInKbps(context) + "Kbps";
                    NetworkModel networkModel = new NetworkModel(
                            UUID.randomUUID().toString(), "onUnavailable", networkInfo, null, System.currentTimeMillis()
                    );
                    save(networkModel);
                }
            }

            // Capability and link-property changes are passed to the superclass only.
            @Override
            public void onCapabilitiesChanged(@NotNull Network network, @NotNull NetworkCapabilities networkCapabilities)
            {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(@NotNull Network network, @NotNull LinkProperties linkProperties)
            {
                super.onLinkPropertiesChanged(network, linkProperties);
            }
        };
        // The flag blocks a second registration until unregisterNetworkListener resets it.
        if (!isDefaultNetworkCallbackSet) {
            // The connectivity service is looked up twice; registration depends only on the second
            // lookup returning non-null.
            if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                ConnectivityManager connectivityManager;
                if ((connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
                    // The flag and field are set before registering, so the callback object is the
                    // one unregisterNetworkListener later passes.
                    isDefaultNetworkCallbackSet = true;
                    networkCallback = callback;
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                }
            } else {
                // Logged when the service lookup returns null; the flag stays false, so a later
                // call retries.
                ALog.INSTANCE.d(TAG, "Context null");
            }
        }
        ALog.INSTANCE.d(TAG, "isDefaultNetworkCallbackSet = " + isDefaultNetworkCallbackSet);
    }

    public void unregisterNetworkListener()
    {

        ALog.INSTANCE.d(TAG, "unregistering network listener ");
        // ConnectivityManager throws IllegalArgumentException when the callback is not registered.
        // That is caught here, and the flag is cleared in every case.
        try {
            ConnectivityManager connectivityManager;
            if ((connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, "network listener was not initialized");
        }
        finally {
            isDefaultNetworkCallbackSet = false;
        }
    }

    public void readNetworkItemsStored()
    {
        // Replaces the whole in-memory list with the stored copy. Entries held only in memory are
        // lost, but save writes after every append.
        networkModelsList = DebugUtils.loadNetworkList(context);
    }

    /**
     * The argument must be a Boolean; null or another type fails the cast. Only true notifies the
     * listener.
     */
    @Override
    public void onComplete(Object object)
    {
        // Unboxes the Boolean. A value of false does nothing, and there is no path that
        // unregisters here.
        if ((boolean) object) {
            ALog.INSTANCE.i(TAG, "Network restored!");
            cdoNetworkListener.onNetworkAvailable();
        }
    }
}
