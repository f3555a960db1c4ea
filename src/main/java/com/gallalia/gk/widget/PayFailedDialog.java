/*
 * Dialog shown after a failed payment: it shows the error text, plays a frame animation, and
 * offers a retry through PaymentModule's Alipay path or a close button. It is not shown once its
 * Activity is finishing.
 */
package com.gallalia.gk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.logic.PaymentModule;

public class PayFailedDialog extends Dialog {
	private Activity context;
	private ImageView cry;
	public PayFailedDialog(final Context context, final String currentPrice, String error_msg) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.rkgk_pay_failed1);
		// The cast requires an Activity; the reference is kept so show can check isFinishing.
		this.context = (Activity)context;
		findViewById(R.id.zhifubao).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
				// Dismissed first, then Alipay is started with the same price the dialog was
				// given.
				PaymentModule.getInstance().gotoAlipay(context, currentPrice);
			}
		});
		findViewById(R.id.close).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		TextView textView = (TextView)findViewById(R.id.failed_msg);
		// A null message shows as empty text.
		textView.setText(error_msg == null?"":error_msg);
		cry = (ImageView) findViewById(R.id.cry);
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, reloading the frame animation and starting it again; the
		// resource must inflate to an AnimationDrawable for the cast to hold.
		cry.setImageResource(R.anim.rkgk_pay_failed_dd);
		AnimationDrawable ad = (AnimationDrawable)cry.getDrawable();
		ad.start();
	}
	
	@Override
	public void show() {
		// Skipped when the activity is finishing, since adding a window to a closing activity can
		// fail.
		if(!context.isFinishing())
			super.show();
	}
}
