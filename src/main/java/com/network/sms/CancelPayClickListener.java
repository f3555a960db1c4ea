/*
 * Dialog button handler that tells the callback the payment was cancelled and then dismisses the
 * dialog.
 */
package com.network.sms;

import android.content.DialogInterface;

import com.listener.SmsResultCallback;

final class CancelPayClickListener implements DialogInterface.OnClickListener {

	final SmsResultCallback callback;
	
	CancelPayClickListener(SmsResultCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.cancelPay();
		dialog.dismiss();
	}

}
