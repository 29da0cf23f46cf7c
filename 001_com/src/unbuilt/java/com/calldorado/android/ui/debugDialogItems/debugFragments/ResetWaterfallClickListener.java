/*
 * Click handler for the fragment's reset-waterfall button. It clears the config handshake flag,
 * empties the ad buffer, and broadcasts an SDK-init intent restricted to a single package. The
 * package name comes from a method looked up by reflection, whose class and method names
 * decodeString builds from the encodedName table, and which is invoked on the fragment's context.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger;

final class ResetWaterfallClickListener implements View.OnClickListener {
    final AdDebugFragment adFragment;
    private static final byte[] encodedName = {73, 34, 110, 97, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
    private static int retryDelay = 150;

    ResetWaterfallClickListener(AdDebugFragment fragment) {
        adFragment = fragment;
    }

    public final void onClick(View view) {
        try {
            CalldoradoApplication application = CalldoradoApplication.getInstance(adFragment.getActivity());
            application.getClientConfig().setCfgSrvHandshakeEX(false);
            Logger.debug(AdDebugFragment.TAG, "Requesting new ad list");
            application.getAdManager().clearBuffer("");
            Intent intent = new Intent();
            intent.setAction("com.calldorado.android.intent.INITSDK");
            intent.putExtra("from", AdDebugFragment.TAG);
            // The fragment's context field is set in onCreateView, which also creates this button,
            // so it is filled in before any click.
            Context context = adFragment.context;
            String packageName;
            try {
                byte classSeed = (byte) (encodedName[5] - 1);
                Class<?> c = Class.forName(decodeString(classSeed, (byte) -classSeed, (byte) encodedName[38]));
                byte methodSeed = (byte) encodedName[38];
                byte methodOffset = (byte) -encodedName[4];
                packageName = (String) c.getMethod(decodeString(methodSeed, methodOffset, (byte) (methodOffset & 3)), (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause == null) {
                    throw th;
                }
                throw cause;
            }
            // Restricting the intent to one package keeps the broadcast inside that package.
            intent.setPackage(packageName);
            adFragment.context.sendBroadcast(intent);
        } catch (Throwable undeclared) {
            // onClick cannot declare checked exceptions, so any throwable is rethrown unchanged
            // through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Builds a byte string of 23 − 9 × lengthFactor bytes. The first byte is 103 − 6 × seed, and
     * each later byte is the previous one minus the next table entry (starting after offset + 4)
     * minus 8.
     */
    private static String decodeString(byte seed, byte offset, short lengthFactor) {
        int index = offset;
        int outIndex = -1;
        index += 4;
        int length = 23 - 9 * lengthFactor;
        byte[] source = encodedName;
        int current = 103 - 6 * seed;
        byte[] output = new byte[length];
        length--;
        int previous = 0;
        int delta = 0;
        boolean emitNext;
        if (source == null) {
            previous = index;
            delta = current;
            emitNext = false;
        } else {
            emitNext = true;
        }

        while (true) {
            if (emitNext) {
                outIndex++;
                index++;
                output[outIndex] = (byte) current;
                if (outIndex == length) {
                    return new String(output, 0);
                }
                previous = current;
                delta = source[index];
                emitNext = false;
                continue;
            }
            current = previous + -delta - 8;
            emitNext = true;
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable propagates unwrapped; the
     * declared return type only lets callers write throw sneakyThrow(…).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
