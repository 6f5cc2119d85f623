/*
 * Runs a cocos2d-x game activity that loads the native game library and bridges its payment
 * requests to an SMS payment wrapper. Native code calls jniPay, which posts a message to
 * myHandler. That handler picks a price and pay-point code and calls payactivity.pay. The payment
 * result comes back as a message to payHandler, which parses it and reports success or failure to
 * native code through payBack and jniPayBack. onCreate also starts a one-time background
 * activation request, and a successful payment starts a second request reporting the purchase.
 */
package com.valrarix.naoyan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity{

	public static AppActivity activity;
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	static {
        // Loaded in the static initializer so the native methods resolve before any instance calls
        // them.
        System.loadLibrary("cocos2dcpp");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Stored before the handlers are built, because jniPay and jniExit reach myHandler through
		// this static reference.
		activity = this;
		initPay();
		initPayBack();
		httpJiHuo();
	}
	
	private String CHANNELID = "";
	
	private void initPay()
	{
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(
					getComponentName(),PackageManager.GET_META_DATA);	
			// Reads the MY_CHANNEL manifest meta-data of this activity. The value "channel_value"
			// is swapped for a fixed channel name before it is sent in pay and activation
			// requests.
			CHANNELID = info.metaData.getString("MY_CHANNEL");
			if( CHANNELID.equals("channel_value")){
				CHANNELID = "daiji_zsxc";
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Created in onCreate, so it runs on the main thread's looper; jniPay and jniExit may be
		// called from the native thread. For what 1, arg1 sets payType, price and skPayType: type
		// 2 costs "800" and types 1 and 3–6 cost "1000". Any other arg1 keeps the previous price
		// and code. What 2 re-posts a type-5 payment.
		myHandler = new Handler(){
			public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		            if (msg.what == 1) {
		            	payType = msg.arg1;
		            	switch (msg.arg1) {
						case 1:
							price = "1000";
							skPayType = "1";
							break;
						case 2:
							price = "800";
							skPayType = "2";					
							break;
						case 3:
							price = "1000";
							skPayType = "3";
							break;
						case 4:
							price = "1000";
							skPayType = "4";
							break;
						case 5:
							price = "1000";
							skPayType = "5";
							break;
						case 6:
							price = "1000";
							skPayType = "6";
							break;
						}
		            	// skPayType becomes the pay-point number, and "sms" becomes the pay
		            	// method. payactivity does nothing if the merchant id or password is null.
		            	payactivity.pay(AppActivity.this, "sms",
		            			"MERCHANT_PASSWD_PLACEHOLDER", "MERCHANT_ID_PLACEHOLDER", "APP_ID_PLACEHOLDER", skPayType, "1", price, "300024", CHANNELID, "1", "0", "ffshut");
		            	
		            }else if(msg.what ==2){
		            	activity.jniPay(5, 0);
		            }
		        }
		    }; 
	}
	
	/**
	 * The payType, skPayType and price fields are shared by both handlers, payBack and srunnable.
	 * They always describe the most recent request.
	 */
	private int payType;
	private String skPayType;
	private String price;
	private void initPayBack()
	{
		payHandler = new Handler() {  
		     
		    public static final String STRING_PAY_STATUS = "pay_status";  
		    public static final String STRING_CHARGE_STATUS = "3rdpay_status";  
		    public static final String STRING_ERROR_CODE = "error_code";  
		    public static final String STRING_MSG_CODE = "msg_code";  
		    public static final String STRING_PAY_PRICE = "pay_price";  
		     
		    public void handleMessage(Message msg) { 
		    	
		        super.handleMessage(msg);  
		       
		        switch(msg.what) {  
		        case 1000:  
		            String retInfo = (String)msg.obj;  
		            Map<String, String> map = new HashMap<String, String>();  
		            // Splits on both separators, so keys and values alternate.
		            // "msg_code=100&pay_status=102&pay_price=1000" gives msg_code→100,
		            // pay_status→102 and pay_price→1000.
		            String[] keyValues = retInfo.split("&|=");  
		            for(int i = 0; i < keyValues.length; i += 2) {  
		                map.put(keyValues[i], keyValues[i + 1]);  
		            }  

		            // 支付状态码，结合错误码使用  
		            int msgCode = Integer.parseInt(map.get(STRING_MSG_CODE)); 
		            // Success needs msg_code 100 and pay_status 102. That path returns early, so
		            // payBack(0) below runs for every other outcome.
		            if (msgCode == 100) {  
		                // 支付状态结果  
		                if (map.get(STRING_PAY_STATUS) != null) {  
		                    int payStatus = Integer.parseInt(map.get(STRING_PAY_STATUS));  
		                    int price = Integer.parseInt(map.get(STRING_PAY_PRICE));  

		                    // 没有错误码 -1  
		                    int errorCode = -1;  
		                    if (map.get(STRING_ERROR_CODE) != null) {  
		                        errorCode = Integer.parseInt(map.get(STRING_ERROR_CODE));  
		                    }  

		                    // 根据支付代码判断支付结果  
		                    switch (payStatus) {  
		                    case 102:  
		                        // 支付成功  
		                        new Thread(srunnable).start();
		                        payBack(1);
		                        return;  
		                    case 101:  

		                        break;  
		                    default:  
		                        break;  
		                    }  
		                }  
		            } else {  

		                int errorCode =Integer.parseInt(map.get(STRING_ERROR_CODE)); 

		            }  
		            payBack(0);
		            break; 
		        
		        }  
		    }  

		}; 
		// Registers this handler with the wrapper, which needs it before its first pay call.
		payactivity.init(payHandler);
	}
	
	public Handler myHandler = null;
	
	public Handler payHandler = null;
	
	public void payBack(int paySucc)
	{
		// Tells native code the result for the current payType. Type 5 then opens the quit dialog,
		// whether or not the payment succeeded.
		jniPayBack(payType, paySucc);
		if(payType == 5){
			onExit();
		}	
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	 { 
	 // Consumes the back key and starts a type-5 payment instead of closing the activity.
	 if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	 {
		 this.jniPay(5, 0);
	         return true;
	 } 
	 else
	 {
		return super.onKeyDown(keyCode, event);
	 }
     }
	
	public void onExit(){
 	   new AlertDialog.Builder(this)
 	   .setTitle("确定退出吗？")
 	   .setIcon(android.R.drawable.ic_dialog_info)
 	   .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
 	  
 	    @Override  
 	    public void onClick(DialogInterface dialog, int which) {  
 	    	// Calls finish and then System.exit, so the process ends rather than only this
 	    	// activity.
 	    	AppActivity.this.finish();
 	    	System.exit(0);
 	   
 	    }  
 	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
 	  
 	    @Override  
 	    public void onClick(DialogInterface dialog, int which) {  
 	   
 	    }  
 	}).show();
 		}
	
	
	/**
	 * Posts the request instead of paying directly, so the payment UI starts on the handler's
	 * thread. gameID is not used.
	 */
	protected void jniPay(int payType,int gameID) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = payType;
		activity.myHandler.sendMessage(msg); 
	}
	
	protected void jniExit() {
		Message msg = new Message();
		msg.what = 2;
		activity.myHandler.sendMessage(msg); 
	}
	
	public native static void jniPayBack(int payType,int payBool);

	/**
	 * Reads price and skPayType when the thread runs. realAmount is price times ten, so "800" is
	 * sent as 8000.
	 */
	Runnable srunnable = new Runnable(){

		@Override
		public void run() {
			String appname = "ffshut";
			String sUrl = System.getProperty("naoyan.server", "http://203.0.113.10:8088") + "/BACKZSXC/Tariff/ResMobile";
		    sUrl = sUrl + "?ext1=" + "my_sdk" +"&ext2=" +appname + "&payNum=" + payType + "&ext3=" + skPayType
		    		+"&realAmount=" + (Integer.valueOf(price) * 10);
		    		HttpClient hc = new DefaultHttpClient();
		    		HttpGet hg = new HttpGet(sUrl);
		    		try {
		    			hc.execute(hg);
		    		    } catch (ClientProtocolException e) {
		    			e.printStackTrace();
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    		}
		}
		
	};
	
	protected void httpJiHuo() {
		// The null check makes sure the activation request starts at most once per activity
		// instance.
		if(mThread == null){
			mThread = new Thread(runnable);
			mThread.start();
		}
	}
	
	private Thread mThread;
	private String urlStr = System.getProperty("naoyan.server", "http://203.0.113.10:8088") + "/BACKZSXC/Tariff/Activate";
	Runnable runnable = new Runnable(){

		@Override
		public void run() {
			String pkName = AppActivity.this.getPackageName();
			SharedPreferences shared = AppActivity.this.getSharedPreferences("ffjihuo",
					Context.MODE_PRIVATE);
			// Defaults to 1 until a request completes without an exception and stores 2. Only the
			// first successful activation therefore reports 1.
			int isfrist = shared.getInt("isfrist", 1);
			String appname = "ffshut";
			// Appends to the field itself. That is safe only because httpJiHuo starts this
			// runnable once.
			urlStr = urlStr + "?package=" + pkName +"&channel=" +CHANNELID + "&isfrist=" + isfrist
					+"&appname=" + appname;

			HttpClient hc = new DefaultHttpClient();
			HttpGet hg = new HttpGet(urlStr);
			try {
				hc.execute(hg);
				shared.edit().putInt("isfrist", 2).commit();	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Shuts the client down on every path, including after a failed request.
			hc.getConnectionManager().shutdown();
			
		}
		
	};
}
