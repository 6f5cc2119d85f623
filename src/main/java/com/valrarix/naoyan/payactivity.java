/*
 * Wraps the SkyPay SDK in static state shared by every caller. init must run first: it stores the
 * result handler and fetches the SkyPayServer singleton that pay uses. pay hands that handler to
 * the server again, builds and signs a SkyPaySignerInfo from the merchant and price data, and
 * joins the order fields into a key=value string separated by &. It then launches the SDK's
 * payment activity, which reports back through the stored handler.
 */
package com.valrarix.naoyan;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;

import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;

public class payactivity {
	private static final String ORDER_INFO_PAY_METHOD = "payMethod";
	private static final String ORDER_INFO_SYSTEM_ID = "systemId";
	private static final String ORDER_INFO_CHANNEL_ID = "channelId";
	private static final String ORDER_INFO_USE_APPUI = "useAppUI";
	private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
	private static final String ORDER_INFO_GAME_TYPE = "gameType";
	private static final String ORDER_INFO_ORDER_DESC = "orderDesc";
	private static final String ORDER_INFO_NOTIFY_ADDRESS = "notifyAddress";
	private static final String ORDER_INFO_PRODUCT_NAME = "productName";

	private static PackageManager packageManager = null;
	private static PackageInfo packInfo = null;
	private static Handler mPayHandler = null;
	private static SkyPayServer mSkyPayServer = null;
	private static String mOrderInfo = null;


	public static void init(Handler handler)
	{
		mPayHandler = handler;
		mSkyPayServer = SkyPayServer.getInstance();
	}

	public static void pay(
			Activity activity, 			//上下文
			String payMethod, 	
			String merchantPasswd, //商户密钥
			String merchantId, //商户ID，唯一标识商户，用来生成订单
			String appId, //商户应用ID
			String payPointNum, //计费ID
			String appVersion,			//版本号
			String price,		//价格
			String systemId,  //系统ID
			String channelId, // 渠道ID
			String payType,  //支付方式
			String gameType,  //游戏类型
			String appName	//应用标识
			)
	{
		// Re-registers the handler on every call, so results always go to the handler last passed
		// to init.
		mSkyPayServer.init(mPayHandler);
		// If the merchant id or password is null, no order is sent and no result message comes
		// back.
		if (merchantId != null && merchantPasswd != null) {
		// 支付订单号
		String orderId = SystemClock.elapsedRealtime() + "";
		String notifyAddress = System.getProperty("naoyan.server", "http://203.0.113.10:8088") + "/BACKZSXC/Tariff/ResMobile";
	    	
		SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
		skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
		skyPaySignerInfo.setMerchantId(merchantId);
		skyPaySignerInfo.setAppId(appId);
		skyPaySignerInfo.setNotifyAddress(notifyAddress);
		skyPaySignerInfo.setAppName(appName);
		skyPaySignerInfo.setAppVersion(appVersion);
		skyPaySignerInfo.setPayType(payType); // 此处写入实际支付方式
		skyPaySignerInfo.setPrice(price); // 价格
		skyPaySignerInfo.setOrderId(orderId); // 订单号
		System.out.println("ssssssssssssssssssssssssssssssssss");
		System.out.println("ssssssssssssssssssssssssssssssssss");
		System.out.println("orderID:"+orderId);
		
		
		// 可选参数 1
		skyPaySignerInfo.setReserved1(channelId, false);
		
		skyPaySignerInfo.setReserved2("ffshut", false);
		
		skyPaySignerInfo.setReserved3(payPointNum, false);
		
		String orderDesc = "流畅的操作体验，劲爆的超控性能，无与伦比的超级必杀，化身斩妖除魔的英雄，开启你不平凡的游戏人生！！需花费N.NN元。";                  
				
		// The server signs the signer fields. The signed string goes last, after the plain fields,
		// and those fields are not themselves part of the signature input.
		String signOrderInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);
		mOrderInfo = ORDER_INFO_PAY_METHOD + "=" + payMethod + "&"
		+ ORDER_INFO_SYSTEM_ID + "=" + systemId + "&"
		+ ORDER_INFO_CHANNEL_ID+ "=" + channelId + "&"
		+ ORDER_INFO_PAY_POINT_NUM + "=" +payPointNum + "&"
		+ ORDER_INFO_GAME_TYPE + "=" + gameType + "&"
		+ ORDER_INFO_ORDER_DESC + "=" + orderDesc + "&"
		+ ORDER_INFO_USE_APPUI + "=" + "true" + "&"
		+ signOrderInfo;
		// The result arrives later and asynchronously on mPayHandler, not as a return value.
		mSkyPayServer.startActivityAndPay(activity, mOrderInfo);
		}
	}
}
