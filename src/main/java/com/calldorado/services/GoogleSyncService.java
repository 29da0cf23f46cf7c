/*
 * Started service that asks the Play Store in-app billing service whether the user owns any
 * product from the billing list in Configs, and switches ads off if so. onStartCommand loads
 * Configs and binds to the store. onServiceConnected stores the stub and calls checkPurchases,
 * which queries one-time purchases first and queries subscriptions only when none of them matched.
 * Owned items are saved as debug strings, showAds is set to the opposite of the match result, and
 * a match also sends a config request. Finally the service unbinds.
 */
package com.calldorado.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.UpgradeUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.InAppBillingService;

public class GoogleSyncService extends Service
{
	private static final String TAG = "GoogleSyncService";
	private boolean purchaseFound = false;
	private Configs configs = null;
	/**
	 * Product ids to match against, reloaded from Configs on every check.
	 */
	private List<String> productIds;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Must be set before binding, because checkPurchases reads it from the connection
		// callback.
		configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
		// Set up the service connection
		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");

		// An explicit package is needed: since Android 5.0 bindService rejects implicit intents.
		serviceIntent.setPackage("com.android.vending");

		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// If the process is killed, the service is not restarted until something starts it again.
		return START_NOT_STICKY;
	}

	private InAppBillingService billingService;
	private ServiceConnection serviceConnection = new ServiceConnection()
	{

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Cleared on disconnect, so the unbind at the end of checkPurchases is skipped after
			// the connection drops.
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			billingService = InAppBillingService.Stub.asInterface(service);
			checkPurchases();
		}
	};

	private void checkPurchases()
	{
		productIds = configs.getCommunicationConfig().getBillingList();
		boolean purchaseFound = false;
		Bundle purchaseData = null;



		String skuBought = "";
		try
		{
			purchaseData = billingService.queryPurchases(3, getPackageName(), "inapp", null);
			int response = purchaseData.getInt("RESPONSE_CODE");
			ALog.INSTANCE.d(TAG, "response inapp = " + response + " : package = " + getPackageName());
			// Only a zero response code is read; any other code leaves the owned-items debug value
			// unchanged.
			if (response == 0)
			{
				ArrayList<String> ownedSkus =
						purchaseData.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

				if (ownedSkus != null)
				{
					ALog.INSTANCE.d(TAG, "ownedSkus.size = " + ownedSkus.size());

					StringBuilder buyBuilder =new StringBuilder();
					// Each SKU is appended as "sku;\n", so owned [a, b] gives "a;\nb;\n". The
					// break only ends the inner search, so every owned SKU is still logged and
					// recorded.
					for (int i = 0; i < ownedSkus.size(); i++)
					{
						ALog.INSTANCE.d(TAG, "skuBought = " + ownedSkus.get(i));
						String skuBuy = ownedSkus.get(i) ;
						buyBuilder.append(skuBuy).append(";\n");

						for ( String skuKey : productIds){
							if (skuBuy.equals(skuKey)){
								purchaseFound=true;
								break;
							}
						}

					}
					skuBought=buyBuilder.toString();
				}
				// Set only for a zero response; if the item list is null, an empty string is
				// stored.
				configs.getDebugConfig().setOwnedItems(skuBought);
			}

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException ne)
		{
			ne.printStackTrace();
		}

		String skuSubs = "";
		// Subscriptions are queried only when no in-app product matched the billing list.
		if(!purchaseFound) {
			try {
				purchaseData = billingService.queryPurchases(3, getPackageName(), "subs", null);
				int response = purchaseData.getInt("RESPONSE_CODE");
				ALog.INSTANCE.d(TAG, "response subs = " + response + " : package = " + getPackageName());
				if (response == 0) {
					ArrayList<String> activeSubs =
							purchaseData.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

					if (activeSubs != null) {
						ALog.INSTANCE.d(TAG, "activeSubs.size = " + activeSubs.size());

						// Starts from the empty skuSubs, so the result has the same "sku;\n"
						// format as the in-app list.
						StringBuilder buyBuilder = new StringBuilder(skuSubs);
						for (int i = 0; i < activeSubs.size(); i++) {
							ALog.INSTANCE.d(TAG, "activeSubs = " + activeSubs.get(i));
							String skuBuy = activeSubs.get(i);
							buyBuilder.append(skuBuy).append(";\n");

							for (String skuKey : productIds) {
								if (skuBuy.equals(skuKey)) {
									purchaseFound = true;
									break;
								}
							}
						}
						skuSubs=buyBuilder.toString();
					}
					configs.getDebugConfig().setActiveSubs(skuSubs);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}
		}

		// Ads stay on unless an owned item or subscription is in the billing list, which includes
		// the case where both queries failed.
		configs.getAdConfig().setShowAds(!purchaseFound);
		if(purchaseFound)
		{
			// The request counter is incremented before the config request it counts.
			configs.getCommunicationConfig().setConfigRequestCount(configs.getCommunicationConfig().getConfigRequestCount() + 1);
			UpgradeUtil.configRequest(this, TAG);
		}

		// Unbinds only while a stub is held; after a disconnect billingService is null and no
		// unbind happens.
		if (billingService != null)
		{
			unbindService(this.serviceConnection);
		}

	}

}
