// Stand-in for Google Play's in-app billing AIDL interface: no billing service is bound here, so asInterface gives null.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder) {
			// Any other binder gives null in this stub; real AIDL stubs wrap it in a proxy.
			return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
		}
	}
}
