/*
 * Bridges the native game's purchase requests to the Android in-app billing service and reports
 * the outcome back through NativeFunction. A request arrives through OnRequestPayment, the static
 * GoogleBillRequest or OnRequestPaymentTransation. It first checks billing support, then asks
 * BillingService for a purchase with a payload, and the inner InAppPurchaseObserver receives the
 * asynchronous responses. A PURCHASED state or a SetResult call stores the signed data and
 * signature in fields and then calls nativePuchaseComplete, so the native side can read them
 * through GetSignedData and GetSignature. Cancel and failure responses go to nativePuchaseCancel
 * or nativePuchaseFail, and onCreate must run first to build the service, the observer and the
 * static instance.
 */
package com.cyvilor.market.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Consts;
import com.android.vending.billing.PurchaseObserver;
import com.android.vending.billing.ResponseHandler;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFunction;
import com.cyvilor.activity.CyvilorActivity;

public class GoogleMarket extends CyvilorActivity  implements NativeFunction.MarketEventListener,NativeFunction.GoogleMarketListener
{
	private BillingService 	InAppBilling;
	private Handler 		InAppHandler;
	private InAppPurchaseObserver 	InAppPO;
	/**
	 * Set in onCreate so that the static GoogleBillRequest can reach an instance; it is null until
	 * an instance has been created, and each new instance replaces it.
	 */
	private static GoogleMarket	Me;
	/**
	 * Preference key that records a restoreTransactions call answered with RESULT_OK; it is stored
	 * in this activity's private preferences.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	private static final String TAG = "GoogleMarket";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "*Frame - onCreate");
		super.onCreate(savedInstanceState);
		// Registering as both listeners sends native payment requests and signature queries to
		// this activity.
		NativeFunction.setMarketListener(this);
		NativeFunction.setGoogleMarketListener(this);
				
		Me 					= this;
		InAppHandler 		= new Handler();
		InAppPO 			= new InAppPurchaseObserver(this, InAppHandler);	
		InAppBilling 		= new BillingService();
		InAppBilling.setContext(this);
				
		// The observer is registered again in onStart and removed in onStop, so its registration
		// follows the activity's start/stop lifecycle.
		ResponseHandler.register(InAppPO);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ResponseHandler.register(InAppPO);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(InAppPO);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing service connection that was given this activity through setContext.
		InAppBilling.unbind();
	}

	/**
	 * Replays all of the transactions that have occurred, unless the
	 * db_initialized flag shows that they were already restored.
	 * The flag is set as soon as the transactions are successfully restored.
	 */
	private void restoreDatabase() {
		
		// True if we've called restoreTransactions and the database has been
		// initialized.
		boolean alreadyInitialized = getPreferences(Context.MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
				
		// Transactions are restored only while the flag is false, and only
		// onRestoreTransactionsResponse with RESULT_OK sets it. A failed restore is therefore
		// tried again on the next supported report.
		if (!alreadyInitialized) 
		{			
			InAppBilling.restoreTransactions();			
			NativeFunction.AddLog("GoogleMarket - restoring_transactions");			
		}		
	}
	
	public void CheckBillingSupported( String query)
	{
		NativeFunction.AddLog("GoogleMarket - CheckBillingSupported");
		
		// On this path the payload is always empty; OnRequestPaymentTransation is the variant that
		// sends a payload supplied by the caller.
		String PayloadContents			="";
		// Nothing is requested unless checkBillingSupported returns true. Both failure branches
		// only log, so this method itself never calls back into native code.
		if (!InAppBilling.checkBillingSupported()) 
		{			
			NativeFunction.AddLog("GoogleMarket - DIALOG_CANNOT_CONNECT_ID");			
		}
		else
		{
			if( !InAppBilling.requestPurchase(query,PayloadContents) )
			{
				NativeFunction.AddLog("GoogleMarket - DIALOG_BILLING_NOT_SUPPORTED_ID");
			}
		}
		NativeFunction.AddLog("GoogleMarket - PayloadContents : " + PayloadContents);	
		NativeFunction.AddLog("GoogleMarket - CheckBillingSupported(end)");		
	}
	
	
	public static int GoogleBillRequest( String query, int isdebug )
	{
		NativeFunction.AddLog("GoogleMarket - GoogleBillRequest");				
		// Precondition: some instance's onCreate has already run, because Me is null before that.
		Me.CheckBillingSupported(query);		
		NativeFunction.AddLog("GoogleMarket - GoogleBillRequest(end)");
		// Always returns 1, whether or not a request was sent; the real outcome arrives later
		// through the observer.
		return 1;				
	}
	
	@Override
	public void OnMarketEvent(int event) {
	}

	@Override
	public void OnRequestPayment(String paycode) {
		Log.w(TAG, "*OnRequestPayment - " + paycode);
		// Passes isdebug as 0, and the request runs on Me, the most recently created instance.
		GoogleBillRequest(paycode,0);
	}

	@Override
	public void StartDRM() {
		
	}

	private class InAppPurchaseObserver extends PurchaseObserver 
	{
		public InAppPurchaseObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			
			NativeFunction.AddLog("GoogleMarket - supported: " + supported);			
			
			// A supported report triggers restoreDatabase, which replays earlier transactions
			// until one restore has succeeded.
			if (supported) 
			{
				restoreDatabase();				
			} 
			else 
			{
				NativeFunction.AddLog("GoogleMarket - DIALOG_BILLING_NOT_SUPPORTED_ID");
			}
		}
				
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
                String developerPayload,String rsignedData,String rsignature) {
			
			NativeFunction.AddLog("GoogleMarket - onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
						
			// The payload can be null, so in that case it is left out of the log line.
			if (developerPayload == null) 
			{
				NativeFunction.AddLog("GoogleMarket(" + itemId + ") - " + purchaseState.toString());
			}
			else
			{
				NativeFunction.AddLog("GoogleMarket(" + itemId + ") - " + purchaseState + "" + " - " + developerPayload);
			}
		
			// Only the PURCHASED state notifies native code; every other state is logged and goes
			// no further.
			if (purchaseState == Consts.PurchaseState.PURCHASED) 
			{
				NativeFunction.AddLog("GoogleMarket - itemID : " + itemId + "purchased");		
				// The field writes and nativePuchaseComplete run together on the UI thread. The
				// fields are set first, so GetSignedData and GetSignature return this purchase's
				// values when native code asks for them.
				CyvilorSystem.GetActivity().runOnUiThread( new Runnable() {
					@Override
					public void run() {
						
						signedData		= new String(rsignedData);
						signature		= new String(rsignature);
						NativeFunction.nativePuchaseComplete();
					 }
				});						
							
			}						
		}

		@Override
		public void onRequestPurchaseResponse( BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
		{			
			NativeFunction.AddLog("GoogleMarket(" + request.mProductId + ") - " + responseCode);
			
						
			{				
				// -9999 stays in place for any failing response code not matched below. For
				// example, RESULT_SERVICE_UNAVAILABLE reaches nativePuchaseFail as -2, while an
				// unlisted code reaches it as -9999.
				int resultcode =-9999;
				// RESULT_OK only means the request reached the server; the completed purchase is
				// reported later through onPurchaseStateChange.
				if (responseCode == Consts.ResponseCode.RESULT_OK) 
				{					
					NativeFunction.AddLog("GoogleMarket - purchase was successfully sent to server");
					NativeFunction.AddLog("GoogleMarket(" + request.mProductId + ") - " + "sending purchase request");
				} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
				{
					NativeFunction.AddLog("GoogleMarket - user canceled purchase");
					NativeFunction.AddLog("GoogleMarket(" + request.mProductId + ") - " + "dismissed purchase dialog");					
					NativeFunction.nativePuchaseCancel();
					
				} 
				else 
				{
					NativeFunction.AddLog("GoogleMarket - purchase failed");
					NativeFunction.AddLog("GoogleMarket(" + request.mProductId + ") - " + "request purchase returned " + responseCode);
					
					if( responseCode == Consts.ResponseCode.RESULT_ERROR )					{ resultcode=-1;}
					else if( responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE )		{ resultcode=-2;}
					else if( responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE)		{ resultcode=-3;}
					else if( responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE )			{ resultcode=-4;}
					else if( responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR )			{ resultcode=-5;}
					
					NativeFunction.nativePuchaseFail(resultcode);
				}
							
			}
		}

		@Override
		public void onRestoreTransactionsResponse( BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) 
		{
			// Only RESULT_OK sets DB_INITIALIZED. On an error the flag stays false, so the next
			// supported report restores again.
			if (responseCode == Consts.ResponseCode.RESULT_OK) 
			{					
				NativeFunction.AddLog("GoogleMarket - completed RestoreTransactions request");
				
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				// commit writes synchronously, so the flag is stored before this callback returns.
				edit.commit();
			} 
			else 
			{
				NativeFunction.AddLog("GoogleMarket - RestoreTransactions error: " + responseCode);
			}
		}
	}
	
	/**
	 * Written by the purchase callbacks and SetResult, always inside runOnUiThread, and read by
	 * the getters; both are empty until the first completed purchase or SetResult call.
	 */
	private String signedData	= "";	
	private String signature 	= "";

	@Override
	public String GetSignature() 
	{
		return signature;
	}

	@Override
	public String GetSignedData() 
	{
		return signedData;
	}

	@Override
	public void SetResult(String rsignedData, String rsignature) 
	{	
		// Works like a PURCHASED state: the caller's values replace the stored ones, then
		// nativePuchaseComplete fires on the UI thread.
		CyvilorSystem.GetActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() 
			{				
				signature 		= rsignature;
				signedData		= rsignedData;
				NativeFunction.nativePuchaseComplete();
			 }
		});
	}

	@Override
	public void OnRequestPaymentTransation(String paycode, String transation)
	{
		NativeFunction.AddLog("GoogleMarket - CheckBillingSupported");
		
		// Same flow as CheckBillingSupported, except that the caller's transaction string becomes
		// the developer payload, which later comes back in onPurchaseStateChange.
		String PayloadContents			= transation;
		if (!InAppBilling.checkBillingSupported()) 
		{			
			NativeFunction.AddLog("GoogleMarket - DIALOG_CANNOT_CONNECT_ID");			
		}
		else
		{
			if( !InAppBilling.requestPurchase(paycode,PayloadContents) )
			{
				NativeFunction.AddLog("GoogleMarket - DIALOG_BILLING_NOT_SUPPORTED_ID");
			}
		}
		NativeFunction.AddLog("GoogleMarket - PayloadContents : " + PayloadContents);	
		NativeFunction.AddLog("GoogleMarket - CheckBillingSupported(end)");
		
	}
}
