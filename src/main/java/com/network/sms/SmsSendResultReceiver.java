/*
 * Reads the broadcast's result code. RESULT_OK calls getAward on the static
 * PaymentForSms.successCallback, and any other code calls paymentFail. In both cases the receiver
 * unregisters itself, so it reports a single outcome.
 */
package com.network.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class SmsSendResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch(getResultCode()) {
		case Activity.RESULT_OK:
			PaymentForSms.successCallback.getAward();
			context.unregisterReceiver(this);
			Log.i("PaymentForSms.java","send sms-ok");
			break;
		default:
			PaymentForSms.successCallback.paymentFail();
			context.unregisterReceiver(this);
			Log.e("PaymentForSms.java","send sms-fail");
			break;
		}
	}

}
