/* Stand-in for the SMS billing SDK's pay server, which can't be had here. It signs an order
 * (its fields as key=value pairs joined by &, with an MD5 signature of them and the merchant
 * password) and answers a pay through the handler given to init with message 1000,
 * "msg_code=100&pay_status=...&pay_price=<the order's price>". As a billing stand-in it answers
 * unpaid (pay_status 101) unless a test has called setPaid(true) (pay_status 102). */
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SkyPayServer {
	private static final SkyPayServer INSTANCE = new SkyPayServer();
	private static boolean paid = false;
	private Handler handler;

	public static SkyPayServer getInstance() {
		return INSTANCE;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void init(Handler handler) {
		this.handler = handler;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		StringBuilder order = new StringBuilder();
		for (Map.Entry<String, String> field : info.fields.entrySet()) {
			order.append(order.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(order + "&key=" + info.merchantPasswd).getBytes(StandardCharsets.UTF_8));
			return order + "&signature=" + String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void startActivityAndPay(Activity activity, String orderInfo) {
		String price = "";
		for (String field : orderInfo.split("&")) {
			if (field.startsWith("price=")) {
				price = field.substring("price=".length());
			}
		}
		handler.obtainMessage(1000, "msg_code=100&pay_status=" + (paid ? 102 : 101) + "&pay_price=" + price)
				.sendToTarget();
	}
}
