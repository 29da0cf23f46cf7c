/*
 * Builds a fingerprint of two layouts from the classes of the views they inflate to, rather than
 * from their raw bytes, and hashes it with MD5 into Base64. printFullTree inflates each layout
 * under a CdoAppTheme wrapper, recursiveLoopChildren appends class names depth-first into the
 * shared viewClassNames builder, and getMd5OfLayouts hashes the combined string.
 */
package com.calldorado.util.crypt;

import android.content.Context;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.android.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tamper2 {
    private static final String TAG = Tamper2.class.getSimpleName();
    private StringBuilder viewClassNames= new StringBuilder();


    private String printFullTree(Context context){
        LayoutInflater mInflater = (LayoutInflater) new ContextThemeWrapper(context,R.style.CdoAppTheme).getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;

        View f = mInflater.inflate(R.layout.cdo_aftercall_constraints, null);
        View g = mInflater.inflate(R.layout.cdo_card_generic_list_item, null);
        recursiveLoopChildren(f, true);
        recursiveLoopChildren(g, true);
        String combined = viewClassNames.toString();
        ALog.INSTANCE.d(TAG, "Combined layouts = "+combined);
        return combined;
    }

    /**
     * Roots are named here and children by their parent just before recursing, so each view is
     * named once; for root R with children A (holding C) and B, the text is R, A, C, B joined
     * without separators.
     */
    private void recursiveLoopChildren(View view, boolean isRoot) {
        if(view != null){
            if (isRoot) {
                viewClassNames.append(view.getClass().getName() );
            }

            if (view instanceof ViewGroup) {
                ViewGroup grp = (ViewGroup) view;
                for (int i = 0; i < grp.getChildCount(); ++i) {
                    View chld = grp.getChildAt(i);
                    viewClassNames.append(chld.getClass().getName() );
                    recursiveLoopChildren(chld, false);
                }
            }
        }
    }

    private String getMd5Base64(byte[] input) {
        try {
            // Base64.DEFAULT ends its output with a newline, which trim removes; the 16-byte
            // digest encodes to 24 characters.
            return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(input), Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMd5OfLayouts(Context context) {
        return getMd5Base64(printFullTree(context).getBytes());
    }
}
