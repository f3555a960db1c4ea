// Stand-in for the SMS billing SDK class com.single.sms.PaymentForSms (no public registry serves the SDK).
// No billing happens here: every payment answers unpaid, unless a test sets answerPaid.
package com.single.sms;

import android.content.Context;

import com.listener.SmsResultCallback;

public class PaymentForSms {
	/** Only for tests: true makes doPay answer paid. */
	public static boolean answerPaid = false;

	public static void doPay(Context context, String channel, String uid, String product, String price,
			SmsResultCallback callback) {
		if (answerPaid) {
			callback.getAward();
		} else {
			callback.paymentFail();
		}
	}
}
