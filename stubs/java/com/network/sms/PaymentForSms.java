// Stand-in for the SMS billing SDK class com.network.sms.PaymentForSms (no public registry serves the SDK):
// only the members this package's listeners and SmsSendResultReceiver use. It bills nothing: no SMS goes
// out, and each message is reported as not sent, so the receiver answers unpaid.
package com.network.sms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.listener.SmsResultCallback;

public class PaymentForSms {
	static final String ACTION_SMS_SENT = "com.network.sms.SMS_SENT";

	/** Told the result of the SMS sent last, by SmsSendResultReceiver. */
	static SmsResultCallback successCallback;

	static void doReceiver(Context context, SmsResultCallback callback) {
		successCallback = callback;
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(new SmsSendResultReceiver(), new IntentFilter(ACTION_SMS_SENT),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(new SmsSendResultReceiver(), new IntentFilter(ACTION_SMS_SENT));
		}
	}

	static void sendSMS(Context context, String smsContent) {
		context.sendOrderedBroadcast(new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName()), null, null,
				null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
	}
}
