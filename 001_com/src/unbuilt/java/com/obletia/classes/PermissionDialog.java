/*
 * Requests Android runtime permissions from short codes and shows a privacy statement dialog that
 * records the user's answer. AskPermission is static: it turns the codes into permission names and
 * asks for all of them when any one is missing. For the dialog, show stores the listener and opens
 * the statement. Each of the three ways to close it goes through dialogFinish, which logs an
 * event, reports YES, NO or CANCEL, and stores "true" or "false" with ObleTia.setApp.
 * setCancelable must be called before show to take effect.
 */
package com.obletia.classes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.obletia.log.ALog;
import com.obletia.log.ELog;
import com.obletia.sdk.ObleTia;

import java.util.Collection;
import java.util.Vector;

public class PermissionDialog {
    /**
     * Short codes read by AskPermission: "l" expands to two permissions and "a" expands to one.
     */
    public static final String LOCATION = "l";
    public static final String ACCOUNT = "a";
    private Context ctx;
    private int result;
    private PDListener listener;
    /**
     * False by default, so back or a touch outside cannot dismiss the dialog, and the cancel path
     * only runs after setCancelable(true).
     */
    private boolean isCancelable;
    private static final int REQUEST_CODE = 1000;
    private AlertDialog.Builder builder;
    private boolean finish;

    public PermissionDialog(Context ctx) {
        this.ctx = ctx;
        this.result = 0;
        this.isCancelable = false;
        // From Lollipop on, the builder gets an explicit theme resource id; older releases use the
        // context's default theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.builder = new AlertDialog.Builder(
                    ctx, 16974374);
        } else {
            this.builder = new AlertDialog.Builder(ctx);
        }


    }


    public PermissionDialog setCancelable(boolean value) {
        this.isCancelable = value;
        return this;
    }

    /**
     * A context that is not an Activity fails the cast, which is caught, and the method returns
     * without asking; a null context also returns.
     */
    public static void AskPermission(Context ctx, String... permission) {
        Activity activity;
        try {
            activity = (Activity) ctx;
            if (activity == null)
                return;
        } catch (Exception e) {
            return;
        }
        boolean askPermission = false;
        Collection<String> psa = new Vector<>();
        // Example: the codes "l" and "a" give ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION and
        // GET_ACCOUNTS. Unknown codes are skipped, and a repeated code adds the same names again.
        for (String single : permission) {
            if (LOCATION.equals(single)) {
                psa.add(Manifest.permission.ACCESS_FINE_LOCATION);
                psa.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            } else if (ACCOUNT.equals(single)) {
                psa.add(Manifest.permission.GET_ACCOUNTS);
            }
        }

        String[] psap = psa.toArray(new String[psa.size()]);
        // One permission for which UT.PG returns false is enough to request the whole list. With
        // no recognised codes the list is empty and nothing is requested.
        for (String p : psap) {
            if (!UT.PG(ctx, p)) {
                askPermission = true;
                break;
            }
        }
        if (activity != null && askPermission) {
            // The answer comes back to the activity's onRequestPermissionsResult with request code
            // 1000.
            ActivityCompat.requestPermissions(activity, psap, REQUEST_CODE);
        }
    }

    private void showPolicyDialog() {
        // Any exception while building or showing the dialog is swallowed here, so the catch in
        // show only sees failures from its own ALog.send call.
        try {
            builder.setTitle("Privacy Statement")
                    .setMessage(
                            "This Privacy Statement explains how we collect and share your information when you install or use this app.\n\n" +
                                    "MobKnow will collect data from your device such as device identifiers, IP address, a list of apps, precise geolocation and hashed email address.\n\n" +
                                    "We may share information with third-party companies, for purposes such as advertising and marketing, ad serving, market research, user trends and adoption measurement, targeting (including retargeting and remarketing), segmentation and interest-based profiling, analytics and optimization.\n\n" +
                                    "To opt-out, enable the \"opt out of interest based ads\" feature on your device\n")
                    .setCancelable(isCancelable)
                    .setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialogFinish(PDListener.YES, "DIALOG_POLICY_FULL_ACCEPT", "true", dialog);
                        }
                    })
                    .setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialogFinish(PDListener.NO, "DIALOG_POLICY_FULL_LATER", "false", dialog);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialogFinish(PDListener.CANCEL, "DIALOG_POLICY_FULL_CANCEL", "false", dialog);
                        }
                    })
                    .show();
        } catch (Exception e) {
            return;
        }

    }
    /**
     * Order is log event, notify the listener, store the opt-in value, then dismiss. The listener
     * therefore runs before ObleTia.setApp stores "true" or "false".
     */
    private void dialogFinish(int res, String event, String optinout, DialogInterface dialog) {
        ALog.send(ctx, event);
        onResult(res);
        ObleTia.setApp(ctx, optinout, true);
        dialog.dismiss();
    }

    private void onResult(int res) {
        if (this.listener != null)
            this.listener.PDResult(res);
    }


    public void show(final PDListener listener) {
        // Stored before the dialog opens, because the button and cancel handlers reach the
        // listener through onResult.
        this.listener = listener;
        try {
            ALog.send(ctx, "DIALOG_POLICY_OPEN");
            showPolicyDialog();
        } catch (Exception e) {
            ALog.send(ctx, "DIALOG_POLICY_ERROR");
            ELog.e(ctx, this.getClass(), "230", e);
        }
    }
}
