/*
 * Hosts a preloaded interstitial for the zone named in the launching intent, then closes itself.
 * onCreate reads the zone, looks up the matching InterstitialSerialLoader in the
 * InterstitialManager list, attaches a listener and asks the loader to show the ad. When the ad
 * reports completion, the listener destroys the loader, removes it from the shared list and
 * finishes the activity. Every failed lookup finishes the activity at once, and a plain
 * full-screen click target is installed in all cases.
 */
package com.calldorado.ad.interstitial;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calldorado.ui.BaseActivity;

import unnamed.ClogLogger;
import unnamed.InterstitialManager;
import unnamed.InterstitialSerialLoader;
import unnamed.NamedItemList;
import unnamed.ReportListener;

/**
 * Activity that displays an interstitial.
 */
public class InterstitialHolderActivity extends BaseActivity
{
    /**
     * Set from the FROM_SETTINGS extra, false when absent; it appears in the log line written on
     * completion.
     */
    private boolean fromSettings;

    private final static String TAG = "InterstitialHolderActivity";



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing INTERSTITIAL_ZONE extra gives null, which takes the final else branch and
        // finishes the activity.
        final String zone = getIntent().getStringExtra("INTERSTITIAL_ZONE");
        fromSettings = getIntent().getBooleanExtra("FROM_SETTINGS", false);

        ClogLogger.debug(TAG, "zone="+zone);
        ClogLogger.debug(TAG, "fromSettings="+fromSettings);
        if (zone != null) {

            final NamedItemList list;

            // The manager's list is shared with other callers, so the loader for this zone must
            // exist there before anything can be shown.
            if ((list = InterstitialManager.getInstance(InterstitialHolderActivity.this).getLists()) != null
                    && list.findByKey(zone) != null) {

                final InterstitialSerialLoader loader;
                if ((loader = list.findByKey(zone)) != null) {

                    // Only onComplete does any work; success and error reports are ignored here.
                    loader.setInterstitialListener(new ReportListener() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError(int errorcode) {}

                        @Override
                        public void onComplete() {
                            ClogLogger.debug(TAG, "Finishing Interstitial holder activity. Rearranging = " + fromSettings);
                            // The loader is destroyed and then removed from the shared list, so a
                            // later launch for the same zone will not find a spent loader.
                            loader.destroy();
                            list.remove(loader);
                            finish();
                        }
                    });

                    // Finish activity if presentation fails
                    if (!loader.show()) {

                        // Without this, a loader that cannot present would leave an empty activity
                        // open with nothing to trigger onComplete.
                        finish();
                    }

                } else {
                    ClogLogger.warn(TAG, "InterstitialSerialLoader is null. Finishing activity");
                    finish();
                }

            }else {
                ClogLogger.warn(TAG, "Interstitial lists zone empty or null. Finishing activity");
                finish();
            }


        } else {
            ClogLogger.warn(TAG, "Zone is null, finishing...");
            finish();
        }

        // This runs even after finish() was requested, so the activity always has a content view;
        // tapping anywhere on it also finishes the activity.
        FrameLayout fl = new FrameLayout(this);
        fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        setContentView(fl);

    }
}
