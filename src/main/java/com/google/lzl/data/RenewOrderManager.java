/*
 * Holds a lazily created shared instance with a list of RenewChangeObserver listeners. Callers add
 * or remove listeners, then call notifyRenewObeserver to invoke onRenewChange on each in
 * registration order. The list appears only on first registration, so earlier removal, clearing or
 * notifying does nothing.
 */
package com.google.lzl.data;

import android.content.Context;

import java.util.ArrayList;

public class RenewOrderManager {
	private Context mContext;
	private static RenewOrderManager mRenewOrderManager;
	private ArrayList<RenewChangeObserver> renewObserverList;

	/**
	 * Only the first call's context is kept; later arguments are ignored.
	 */
	public static RenewOrderManager getInstance(Context context) {
		if (mRenewOrderManager == null)
			mRenewOrderManager = new RenewOrderManager(context);
		return mRenewOrderManager;
	}

	public RenewOrderManager(Context context) {
		mContext = context;
	}

	public void addRenewOrderChangeObserver(
			RenewChangeObserver renewChangeObserver) {
		if (renewObserverList == null) {
			renewObserverList = new ArrayList<RenewChangeObserver>();
		}
		// Duplicate registrations are skipped, so each listener is notified once per notify.
		if (!renewObserverList.contains(renewChangeObserver)) {
			renewObserverList.add(renewChangeObserver);
		}
	}

	public void removeRenewOrderChangeObserver(
			RenewChangeObserver renewChangeObserver) {
		if (renewObserverList == null)
			return;
		renewObserverList.remove(renewChangeObserver);
	}

	public void removeAllRenewOrderChangeObserver() {
		if (renewObserverList != null) {
			renewObserverList.clear();
		} else {
			return;
		}
	}

	public void notifyRenewObeserver() {
		if (renewObserverList != null) {
			for (RenewChangeObserver obesrver : renewObserverList) {
				obesrver.onRenewChange();
			}
		} else {
			return;
		}
	}

}
