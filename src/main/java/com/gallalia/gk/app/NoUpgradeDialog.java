/*
 * Shows no_upgrade_layout in a themed dialog whose close icon and close button both dismiss it
 * through one sound click listener.
 */
package com.gallalia.gk.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.gallalia.gk.R;

public class NoUpgradeDialog extends Dialog {

	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			// Both close views share this listener, so the view id decides; any other view does
			// nothing.
			if (v.getId() == R.id.close_iv || v.getId() == R.id.close_btn) {
				dismiss();
			} 
		}
	};

	
	public NoUpgradeDialog(Context context ,android.view.View.OnClickListener backToHallListener) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.no_upgrade_layout);
		findViewById(R.id.close_iv).setOnClickListener(listener);
		findViewById(R.id.close_btn).setOnClickListener(listener);
		
	}
}
