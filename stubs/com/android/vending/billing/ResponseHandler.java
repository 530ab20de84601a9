package com.android.vending.billing;

/** STAND-IN for Google Play in-app billing (see BillingService): hands the answers to the registered observer. */
public class ResponseHandler {
	static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer)
			sObserver = null;
	}

	/** Runs the answer on the registered observer's handler; without an observer it is dropped. */
	static synchronized void deliver(final Answer answer) {
		final PurchaseObserver observer = sObserver;
		if (observer == null)
			return;
		observer.mHandler.post(new Runnable() {
			@Override
			public void run() {
				answer.to(observer);
			}
		});
	}

	interface Answer {
		void to(PurchaseObserver observer);
	}
}
