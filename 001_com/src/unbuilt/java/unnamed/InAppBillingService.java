/*
 * Declares a one-method Binder interface for querying purchases, with the client code that calls
 * it across processes. Stub.asInterface returns the in-process implementation when the binder has
 * one. Otherwise it wraps the binder in Proxy, which writes the interface token and arguments into
 * a Parcel, makes a blocking transaction and reads the resulting Bundle through ParcelHelper.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface InAppBillingService extends IInterface {
  Bundle queryPurchases(int apiVersion, String packageName, String productType,
      String continuationToken) throws RemoteException;

  abstract class Stub extends Binder implements InAppBillingService {
    public static InAppBillingService asInterface(IBinder obj) {
      if (obj == null) return null;
      // Returns non-null only when the binder is a local object registered under this descriptor,
      // so a remote binder always gets a Proxy.
      IInterface iInterface = obj.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
      if (iInterface != null && iInterface instanceof InAppBillingService) return (InAppBillingService) iInterface;
      return new Proxy(obj);
    }

    private static class Proxy implements InAppBillingService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public Bundle queryPurchases(int apiVersion, String packageName,
          String productType, String continuationToken) throws RemoteException {
        var data = Parcel.obtain();
        var reply = Parcel.obtain();
        try {
          // The token and the four arguments must be written in the order the receiving side reads
          // them.
          data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
          data.writeInt(apiVersion);
          data.writeString(packageName);
          data.writeString(productType);
          data.writeString(continuationToken);
          // Flags 0 make this a two-way call that blocks until the reply parcel is filled.
          remote.transact(4, data, reply, 0);
          // Rethrows any exception the remote side wrote into the reply, so it must come before
          // the Bundle is read.
          reply.readException();
          return ParcelHelper.readParcelable(reply, Bundle.CREATOR);
        } finally {
          // Both parcels go back to the pool even when the transaction or the read throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }
    }
  }

  abstract class ParcelHelper {
    private static<T extends Parcelable> T readParcelable(Parcel src,
        Parcelable.Creator<T> creator) {
      // A Bundle is preceded by an int marker: 0 means null was written, and any other value means
      // a Bundle follows.
      int wasNull = src.readInt();
      if (wasNull == 0) return null;
      return creator.createFromParcel(src);
    }
  }
}
