/*
 * Shows an exchange confirmation screen whose amounts come from the launching intent's extras. The
 * exchange button sends the "reach_bcoin" extra to StoreModule.bcoinExhangeIngot behind a progress
 * dialog. Success and failure both dismiss the dialog, toast the server message or the error text,
 * and close the screen.
 */
package com.gallalia.gk.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

/**
 * 消耗酷币兑换蓝钻
 */
public class ExchangeTask extends FatherFragmentActivity {

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener exchangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final ProgressDialog dialog = ProgressDialog.newInstance();
			dialog.show();

			// The amount sent is the "reach_bcoin" extra, not the "exchange_bcoin" extra that the
			// label below shows.
			StoreModule.bcoinExhangeIngot(
					getIntent().getStringExtra("reach_bcoin"),
					new DefaultHttpRequestCallback<GacRestObject>() {

						@Override
						public void onSuccess(GacRestObject result) {
							dialog.dismiss();
							ToastUtils.showToast(result.getMsg(),
									ExchangeTask.this);
							finish();
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							dialog.dismiss();
							ToastUtils.showToast(throwable.getMessage(),
									ExchangeTask.this);
							finish();
						}
					});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rkgk_exchange_task);

		if (getIntent().getExtras() == null) {
			finish();
		}

		// Close and cancel share one listener; both only finish, without sending a request.
		findViewById(R.id.close).setOnClickListener(cancelListener);
		findViewById(R.id.cancel).setOnClickListener(cancelListener);
		findViewById(R.id.exchange).setOnClickListener(exchangeListener);

		((TextView) findViewById(R.id.bcoin)).setText(getIntent()
				.getStringExtra("exchange_bcoin") + "酷币");
		((TextView) findViewById(R.id.gold)).setText(getIntent()
				.getStringExtra("gold") + "蓝钻");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Removes the window's default background drawable once the screen is resumed, so only the
		// layout itself draws.
		getWindow().getDecorView().setBackgroundDrawable(null);
	}
}
