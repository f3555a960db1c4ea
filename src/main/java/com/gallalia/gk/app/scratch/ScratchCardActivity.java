/*
 * Hosts a ScratchView built in code and fills it with the lottery JSON passed in the intent. The
 * view's back and retry controls are found by the fixed ids 10001 and 10003. Retry shows a
 * progress dialog and requests a new lottery from EventModule; on success it feeds the returned
 * JSON to the view and redraws it.
 */
package com.gallalia.gk.app.scratch;

import android.os.Bundle;
import android.view.View;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.EventModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.widget.ProgressDialog;

import org.json.JSONException;

public class ScratchCardActivity extends FatherFragmentActivity implements View.OnClickListener {

	boolean mCanClick;
	private ScratchView view;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		view = new ScratchView(this);

		try {
			// A zero mOrientation passes false to setContent and any other value passes true. A
			// JSON error is only logged.
			if (mOrientation == 0) {
				view.setContent(getIntent().getStringExtra("lottery"), false);
			} else {
				view.setContent(getIntent().getStringExtra("lottery"), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The view must be the content view before the fixed-id lookups below; otherwise
		// findViewById returns null.
		setContentView(view);

		// 10001: 返回, 10003: 再来一次
		findViewById(10001).setOnClickListener(this);
		findViewById(10003).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		((BiBiApplication) BiBiApplication.getBiBiApplicationContext()).soundPlayer
				.playSound("sound click");
		switch (v.getId()) {
		case 10001:
			finish();
			break;
		case 10003:
			mDialog = ProgressDialog.newInstance();
			mDialog.show();

			EventModule.getLottery(false, new DefaultHttpRequestCallback<GacRestObject>() {

				@Override
				public void onFailure(int restCode, Throwable throwable) {
					super.onFailure(restCode, throwable);
					closeDialog();
				}

				@Override
				public void onSuccess(GacRestObject result) {
					// The dialog closes before parsing, so it is gone even if refreshData throws;
					// refreshView runs only when parsing succeeds.
					closeDialog();
					try {
						view.refreshData(result.getInnerJSONObject().toString());
						view.refreshView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
	}

}
