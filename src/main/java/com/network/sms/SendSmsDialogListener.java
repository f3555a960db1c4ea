/*
 * Dialog button handler that passes the callback to PaymentForSms.doReceiver and then sends the
 * stored text with PaymentForSms.sendSMS, the same as SendSmsClickListener, without dismissing the
 * dialog.
 */
package com.network.sms;

import android.content.Context;
import android.content.DialogInterface;

import com.listener.SmsResultCallback;

final class SendSmsDialogListener implements DialogInterface.OnClickListener {

	final Context context;
	final SmsResultCallback callback;
	final String smsContent;
	
	SendSmsDialogListener(Context context,final SmsResultCallback callback,String smsContent){
		this.context = context;
		this.callback = callback;
		this.smsContent = smsContent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PaymentForSms.doReceiver(context,callback);
		PaymentForSms.sendSMS(context, smsContent);
	}

}
