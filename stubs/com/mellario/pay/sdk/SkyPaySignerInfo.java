/* Stand-in for the SMS billing SDK's order info: the fields payactivity sets, kept in order,
 * and the merchant password that signs them. */
package com.mellario.pay.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class SkyPaySignerInfo {
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	String merchantPasswd;

	public void setMerchantPasswd(String merchantPasswd) { this.merchantPasswd = merchantPasswd; }
	public void setMerchantId(String value) { fields.put("merchantId", value); }
	public void setAppId(String value) { fields.put("appId", value); }
	public void setNotifyAddress(String value) { fields.put("notifyAddress", value); }
	public void setAppName(String value) { fields.put("appName", value); }
	public void setAppVersion(String value) { fields.put("appVersion", value); }
	public void setPayType(String value) { fields.put("payType", value); }
	public void setPrice(String value) { fields.put("price", value); }
	public void setOrderId(String value) { fields.put("orderId", value); }
	// The flag is not used by this stand-in.
	public void setReserved1(String value, boolean flag) { fields.put("reserved1", value); }
	public void setReserved2(String value, boolean flag) { fields.put("reserved2", value); }
	public void setReserved3(String value, boolean flag) { fields.put("reserved3", value); }
}
