/*
 * Dialog button handler that reports a cancelled payment to the callback before dismissing the
 * dialog, the same as CancelPayClickListener.
 */
package com.network.sms;

import android.content.DialogInterface;

import com.listener.SmsResultCallback;

final class CancelPayDialogListener implements DialogInterface.OnClickListener {

	final SmsResultCallback callback;
	
	CancelPayDialogListener(SmsResultCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.cancelPay();
		dialog.dismiss();
	}

}
