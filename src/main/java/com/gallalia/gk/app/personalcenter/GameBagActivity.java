package com.gallalia.gk.app.personalcenter;

import android.os.Bundle;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;

/**
 * Hosts the bag fragment for the current orientation in R.id.frame. The fragment reads the
 * extra isShowGameItem (items or prizes first) from this activity's intent.
 */
public class GameBagActivity extends FatherFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_frame_layout);
		// 0 表示横屏
		if (mOrientation == 0) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame, GameBagLandFragment.newInstance())
					.commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame, GameBagPortFragment.newInstance())
					.commit();
		}
	}

}
