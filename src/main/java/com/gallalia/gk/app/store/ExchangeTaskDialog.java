/*
 * Confirmation dialog for an exchange that shows the bcoin cost and gold amount, runs the caller's
 * listener when the exchange button is pressed, then dismisses itself.
 */
package com.gallalia.gk.app.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;

public class ExchangeTaskDialog extends Dialog{
	private Activity context;
	
	public ExchangeTaskDialog(Context context, String exchange_bcoin, String gold, final View.OnClickListener listener) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.rkgk_exchange_task_confirm_dialog);
		findViewById(R.id.close).setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.exchange).setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				// The caller's action runs first, then the dialog closes.
				listener.onClick(v);
				dismiss();
			}
		});
		
		((TextView)findViewById(R.id.bcoin)).setText("需要花费" + exchange_bcoin + "酷币");
		((TextView)findViewById(R.id.gold)).setText(gold + "蓝钻");
		// The context must be an Activity; any other Context makes this cast throw.
		this.context = (Activity)context;
	}

	@Override
	public void show() {
		// Skips showing while the owning activity is finishing.
		if(!context.isFinishing()){
			super.show();
		}
	}
	
}
