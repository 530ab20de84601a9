/*
 * Connects the native game to the KT olleh in-app purchase library, its point-network promotion
 * API and its copy-protection check. Native requests arrive through OnRequestPayment and
 * OnMarketEvent, which post Messages to mHandler. handleMessage then starts a purchase, an
 * item-list query or the promotion check. Library results come back through mInAppListener, which
 * reports success or failure to native code on the UI thread. StartDRM runs the protection check
 * and either shows a dialog and exits, or marks DRM as passed and starts the game.
 */
package com.cyvilor.market.kt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import apppoint.android.lib.IdentifyPoint;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFunction;
import com.cyvilor.activity.CyvilorKTActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.ResDIList;
import com.kt.olleh.inapp.net.ResDIListRecord;
import com.kt.olleh.inapp.net.Response;
import com.kt.olleh.protection.ProtectionService;

import java.util.Vector;

public class KTMarket extends CyvilorKTActivity implements NativeFunction.MarketEventListener
{
	IdentifyPoint 	IdentifyPoint; 
	int 			resultCode;        	/* resultCode 값 */
	String 			resultMsg; 			/* resultMsg 값 */
	/**
	 * Message code for the promotion check; the value 100 stays clear of the purchase codes 1 to 5
	 * and 99 handled by the same handler.
	 */
	final int KT_PROMOTION				=100;
	OnInAppListener mInAppListener;
	/**
	 * Set true by OnResultPurchase and reset to false by each OnRequestPayment; while it is true,
	 * OnError only logs.
	 */
	boolean			bPuchaseSuccess;
	public KTMarket()
	{
		// Built in the constructor so the listener already exists when onCreate passes it to init.
		mInAppListener = new OnInAppListener() {

			public void OnError(String api, String str) {

				Log.w("KTMarket","*OnError PhchaseResult("+bPuchaseSuccess+") Code = "+api+":"+str);
			
				// An error that follows a reported purchase is ignored, so one request never
				// reports both complete and fail. Otherwise a popup shows the api name and
				// message, and fail is reported with code 0.
				if( !bPuchaseSuccess )
				{
					ShowPopup(api,str);
					CyvilorSystem.GetActivity().runOnUiThread( new Runnable() { public void run() { NativeFunction.nativePuchaseFail(0); } });
				}
			}

			public void OnResultAPI(String api, Response data) 
			{
				Log.w("KTMarket","*OnResultAPI - "+api);			
				// Only the getAllDiList result is handled. It is cast to ResDIList and each
				// record's id and title are logged; nothing is passed to native code.
				if( "getAllDiList".equals(api) )
				{
					ResDIList	t			= (ResDIList)data;
					
					String 		itemCount 	= t.getListNum();
					Log.w("KTMarket","ItemCount = "+itemCount);
					
					Vector<ResDIListRecord>	mRecord	= t.getRecord();
					for(int iCt=0; iCt < mRecord.size(); iCt++) 
					{
						ResDIListRecord mLine = mRecord.get(iCt);																
						String DiId		= mLine.getDiID();			// DI ID
						String DiTitle	= mLine.getDiTitle();		// DI 제목
						
						Log.w("KTMarket","DiId = "+DiId+" DiTitle = "+DiTitle);						
					}
				}				
			}

			public void OnResultFileURL(String arg0, String arg1) {}
			public void OnResultOLDAPI(String arg0, String arg1) {}		

			public void OnResultPurchase(String tr_id) 
			{
				Log.w("KTMarket","*OnResultPurchase Transation = "+tr_id);
				
				bPuchaseSuccess		= true;
				CyvilorSystem.GetActivity().runOnUiThread( new Runnable() { public void run() { NativeFunction.nativePuchaseComplete(); } });
			}

		};
		
		bPuchaseSuccess		= false;
		
		// Created in the constructor, so it uses the looper of the thread that constructs the
		// activity. It dispatches on msg.what, and ItemAuth, WholeAuth, ItemUse and
		// ExitApplication are accepted without any action.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Log.w("KTMarket","*handleMessage - Message :"+msg);					
				if( msg.what	== Puchase)
				{
					String	paycode	= (String)msg.obj;																
					// The paycode travels in msg.obj, set by OnRequestPayment; the app id comes
					// from ApplicationProperty.
					purchase(ApplicationProperty.MarketAppID, paycode);
				}
				else if( msg.what	== ItemAuth)
				{
				}
				else if( msg.what	== WholeAuth)
				{
				}
				else if( msg.what	== ItemUse)
				{
				}
				else if( msg.what	== GetItemList)
				{
					RunGetDIUsableList();
				}
				else if( msg.what	== ExitApplication)
				{
									
				}
				else if( msg.what	== KT_PROMOTION)
				{
					KT_IdentiyfyPoint();
				}
			}
		};
	}
	
	public static final int Puchase    	= 1;
	public static final int ItemAuth    = 2;
	public static final int WholeAuth   = 3;
	public static final int ItemUse 	= 4;
	public static final int GetItemList = 5;
	public static final int ExitApplication = 99;
	
	Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.w("KTMarket","*Frame - onCreate");
		NativeFunction.setMarketListener(this);
		// The listener is handed to init before super.onCreate runs.
		init(mInAppListener);
		super.onCreate(savedInstanceState);		
	}
		
	public void OnMarketEvent(int event) 
	{
		if( ApplicationProperty.bMarketTestMode )	Log.w("KTMarket","*OnMarketEvent - event = "+event);
		
		// The event value is only logged; every market event posts the same KT_PROMOTION message.
		Message msg = new Message();							
		msg.what	= KT_PROMOTION;
		mHandler.sendMessage(msg);		 
	}

	/**
	 * KT 프로모션
	 */
	public void KT_IdentiyfyPoint()
	{
		if( ApplicationProperty.bMarketTestMode ) Log.w("KTMarket","*KT_IdentiyfyPoint");
		 
		IdentifyPoint = new IdentifyPoint( this );	/* 포인트 네트워크 OpenAPI 인스턴스 생성 */
		IdentifyPoint.setOpenAPI_LOCALE("Y");
		// The callback is registered before SVCCheck so that the check's result lands in
		// resultCode and resultMsg.
		IdentifyPoint.OnResultCb callback = new IdentifyPoint.OnResultCb()
		{
		   public void OnResult(int code, String msg)
		   {
			   resultCode = code;
			   resultMsg = msg;
			   
			   if( ApplicationProperty.bMarketTestMode )
			   {
				   Log.w("KTMarket", "IdentifyPoint.OnResult Code = "+code+" Msg = "+msg);
			   }
		   }
		};
		IdentifyPoint.setOnResultCb(callback);        /* 완료 리스너 등록 */
		String EncryptDeviceId = IdentifyPoint.getEncryptDeviceId();
		// SVCCheck receives the encrypted device id taken from the same IdentifyPoint instance.
		IdentifyPoint.SVCCheck(7, 7, EncryptDeviceId);

		if( ApplicationProperty.bMarketTestMode )
		{
			Log.w("KTMarket","*IdentifyPoint.SVCCheck(7,7,"+EncryptDeviceId+")");
		}
	}
	
	void ShowPopup(String title,String msg)
	{
		AlertDialog.Builder builder 	= new AlertDialog.Builder(this);							
		builder.setTitle("오류코드"+title);						
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface onClickdialog, int whichButton)
			{
				onClickdialog.dismiss();									
			}
		});
		AlertDialog 	alertDlg 	= builder.create();							
		alertDlg.show();
	}	
	
	/**
     * 구매가능한 아이템 목록을 조회한다.
     */		
	public void RunGetDIUsableList()
	{
		getDIAllList(ApplicationProperty.MarketAppID);
	}
			
	@Override
	public void OnRequestPayment(String paycode) 
	{	
		if( ApplicationProperty.bMarketTestMode )Log.w("KTMarket","*OnRequestPayment Paycode = "+paycode);
		
		Message msg = new Message();							
		// A copy of the paycode goes into the message, and the purchase itself starts later, when
		// mHandler processes the message.
		msg.obj		= new String(paycode);
		msg.what	= Puchase;				
		mHandler.sendMessage(msg);
		
		// Clearing the flag rearms OnError, so a failure in this new purchase is reported to
		// native code.
		bPuchaseSuccess		= false;
	}
	
	@Override
	public void StartDRM() 
	{
		int result = verifyApp(this);

		final int ret				= result;
		
		String txtResult			= getReslutText(ret);
		
		Log.d("KT Protection Test", "결과값 : " + ret + "\n메시지 : " + txtResult);
		
		// -1: illegally copied app
		if (-1 == ret) 
		{

			// Only -1 stops the game, through the OK button's OnExitApplication call. Every other
			// value, whether 0 or an error code such as -5, takes the else branch, which sets
			// bPassDRM and calls onGameInit.
			AlertDialog.Builder builder 	= new AlertDialog.Builder(this);							
			builder.setTitle("KT Protection Test Result");						
			builder.setMessage("결과값 : " + ret + "\n메시지 : " + txtResult);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface onClickdialog, int whichButton)
				{
					onClickdialog.dismiss();
					
					NativeFunction.OnExitApplication();
				}
			});
			AlertDialog 	alertDlg 	= builder.create();							
			alertDlg.show();
		}
		else
		{
			ApplicationProperty.bPassDRM			= true;
			CyvilorSystem.onGameInit();
		}		
	}	
	
	/**
	 * 올레마켓 보안패키지.
	 */
	private int verifyApp(Context context) 
	{
		// -5 is the fallback: an Exception or any other Throwable from the protection check maps
		// to it, so this method never throws.
		int ret = -5;
		ProtectionService protectionService = ProtectionService.getProtection();
		try
		{ 
			/** 코드 보안 점검 및 복제방지 실행 */
			ret = protectionService.verifyApp(this);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			ret = -5;
		} 
		catch (Throwable e)
		{
			e.printStackTrace();
            ret = -5;
		}
		
		return ret;
	}
	
	/**
	 * 올레마켓 검증 결과값
	 */
	private String getReslutText(int ret) 
	{
		// Any value outside 0 to -5 leaves the text empty.
		String text = "";
		switch (ret) 
		{
		case 0:
			text = "정상";
			break;
		case -1:
			text = "불법 복제 앱";
			break;
		case -2:
			text = "잘못된 Context";
			break;
		case -3:
			text = "올레 마켓 설치 안됨";
			break;
		case -4:
			text = "불법 복제 기능 초기화 중";
			break;
		case -5:
			text = "알 수 없는 오류";
			break;
		}
		return text;
	}


	
	@Override
	public void OnRequestPaymentTransation(String paycode, String transation){}
}
