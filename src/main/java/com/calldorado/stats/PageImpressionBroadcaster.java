/*
 * Delivers a "com.cdo.page.impression" broadcast to every receiver that declares that action. It
 * looks them up through PackageManager and sends one explicitly addressed intent per receiver. Any
 * failure is printed and swallowed, so callers never see an exception.
 */
package com.calldorado.stats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.calldorado.log.ClogLogger;

import java.util.List;

public abstract class PageImpressionBroadcaster
{
   private static final String TAG = "PageImpressionBroadcaster";

   public static void broadcastPageImpression(Context context)
   {
      try
      {
         Intent intent = new Intent("com.cdo.page.impression");

         PackageManager packageManager = context.getPackageManager();
         // With no flags this returns every matching receiver across installed packages; an empty
         // list means nothing is sent.
         List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(intent, 0);

         for (ResolveInfo resInfo:resolveInfoList)
         {
            ActivityInfo activityInfo = resInfo.activityInfo;

            ComponentName cn = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            // The same Intent is reused and its component is overwritten on each pass, so each
            // send targets exactly one receiver; explicit targeting lets manifest receivers get it
            // on newer Android versions.
            intent.setComponent(cn);

            ClogLogger.logInfo(TAG, "broadcastPageImpression");
            context.sendBroadcast(intent);
         }
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
