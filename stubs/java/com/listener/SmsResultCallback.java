// Stand-in for the SMS billing SDK's callback interface com.listener.SmsResultCallback (no public registry serves the SDK).
package com.listener;

public interface SmsResultCallback {
	/** The payment SMS went out: the purchase is paid. */
	void getAward();

	void paymentFail();

	void cancelPay();
}
