/*
 * Progress dialog with a tip text, created only through newInstance on
 * FatherFragmentActivity.mCurrentActivity. The newest instance is kept in mDialog so that close
 * can dismiss it from anywhere; show and dismiss do nothing when repeated.
 */
package com.gallalia.gk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;

public class ProgressDialog extends Dialog{
	public static ProgressDialog mDialog;
	private TextView tips;
	private Activity context;
	private ProgressDialog(Activity context) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.rkgk_progress_dialog);
		tips = (TextView)findViewById(R.id.progress_tip);
		this.context = context;
	}

	public static ProgressDialog newInstance() {
		  // Each call replaces mDialog, so close reaches only the newest instance.
		  mDialog = new ProgressDialog(FatherFragmentActivity.mCurrentActivity);
		return mDialog;
	}

	public void setTips(String text) {
		tips.setText(text);
	}

	@Override
	public void show() {
		// Does not show when the activity is null or finishing, or when the dialog is already
		// visible.
		if(context != null && !context.isFinishing() && !isShowing())
			super.show();
	}

	@Override
	public void dismiss() {
		if(isShowing()){
			super.dismiss();
		}
	}

	public static void close() {
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
}
