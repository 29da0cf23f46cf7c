/*
 * Computes an MD5 checksum over the raw bytes of two layout resources, as a 32-character lowercase
 * hex string. getLayoutChecksum puts the resource IDs into the instance list, readInAllLayouts
 * reads each resource in list order and concatenates the bytes, and calcMd5 hashes the result.
 */
package com.calldorado.util.crypt;

import android.content.Context;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class Tamper {

    private static final String TAG = Tamper.class.getSimpleName();
    private ArrayList<Integer> cdoLayoutList = new ArrayList<>();

    /**
     * A resource that fails to read is skipped, so the digest then covers only the others;
     * changing the list order also changes the digest.
     */
    private String readInAllLayouts(Context context) {
        ByteArrayOutputStream bytearray = new ByteArrayOutputStream();

        for (int x : cdoLayoutList) {

            try {
                InputStream is;
                is = context.getResources().openRawResource(x);
                byte[] buff = new byte[is.available()];
                is.read(buff);
                bytearray.write(buff);


            } catch (IOException exp) {
                exp.printStackTrace();
            }

        }
        return calcMd5(bytearray.toByteArray());
    }

    private String calcMd5(byte[] buff) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(buff);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (md != null) {
            byte[] digest = md.digest();
            // Signum 1 reads the digest as unsigned, and toString(16) drops leading zeros; a
            // digest starting with byte 0x0a prints only 31 digits, so one '0' is prepended.
            BigInteger bigInt = new BigInteger(1, digest);
            StringBuilder output = new StringBuilder(bigInt.toString(16));
            while (output.length() < 32) {
                output.insert(0, "0");
            }
            return output.toString();
        } else {
            ALog.INSTANCE.d(TAG, "md = null");
        }
        // Null comes back only when MD5 is unavailable.
        return null;
    }

    public String getLayoutChecksum(Context context) {
        cdoLayoutList.add(R.layout.cdo_aftercall_constraints);
        cdoLayoutList.add(R.layout.cdo_card_generic_list_item);

        return readInAllLayouts(context);
    }
}
