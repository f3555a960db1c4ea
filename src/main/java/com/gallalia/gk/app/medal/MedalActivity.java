/*
 * Hosts the medal screen: it inflates a single frame layout and then puts either the landscape or
 * the portrait medal fragment into it, chosen by the inherited mOrientation value.
 */
package com.gallalia.gk.app.medal;

import android.os.Bundle;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;

public class MedalActivity extends FatherFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_frame_layout);
		// 0 表示横屏
		if (mOrientation == 0) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame, MedalLandFragment.newInstance())
					.commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame, MedalPortFragment.newInstance())
					.commit();
		}

	}

}
