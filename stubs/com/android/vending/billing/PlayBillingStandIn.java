// Stand-in for the Play Store's in-app billing service (bound through "com.android.vending.billing.InAppBillingService.BIND"),
// which does not exist here. It answers the purchase query (transaction 4 of IInAppBillingService) with the owned SKUs of the
// asked type: none (unpaid), unless a test's own call to setOwned says otherwise.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlayBillingStandIn extends Binder {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int QUERY_PURCHASES = 4;

    private final Map<String, ArrayList<String>> owned = new HashMap<>();

    /** For a test only: the SKUs the user owns of a type ("inapp" or "subs"). */
    public void setOwned(String type, String... skus) {
        owned.put(type, new ArrayList<>(Arrays.asList(skus)));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != QUERY_PURCHASES) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt();
        data.readString();
        String type = data.readString();
        data.readString();
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // Play's getPurchases bundle also carries INAPP_PURCHASE_DATA_LIST,
        // INAPP_DATA_SIGNATURE_LIST and INAPP_CONTINUATION_TOKEN, but this one has only the SKU
        // list, with response code 0 every time.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned.getOrDefault(type, new ArrayList<>()));
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }
}
