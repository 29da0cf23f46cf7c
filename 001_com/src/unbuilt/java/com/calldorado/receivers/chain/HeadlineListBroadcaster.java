/*
 * Sends an app-internal broadcast with the headline-list action. It does nothing when the context
 * is null, and any failure while sending is only printed.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

public abstract class HeadlineListBroadcaster extends AbstractReceiver {

	public static void sendHeadlineListBroadcast(Context context) {
		if(context != null) {
			Intent intent = new Intent();
			intent.setAction("livenews-headline-list");
			intent.setPackage(context.getPackageName());
			try {
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
