/*
 * Shows a full-screen, untitled dialog with the remaining speaker count through one shared
 * instance, and replaces any dialog still open from an earlier call. Each show inflates a fresh
 * view, binds its widgets into the instance fields and reads the count from DataCenter once; the
 * dismiss listener clears those fields again.
 */
package com.gallalia.gk.app.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.storage.DataCenter;

/**
 * 小喇叭消息发送页面
 *
 */
public class SpeakerSendDialog {
	/**
	 * One shared instance; its fields hold the views and dialog from the latest show until it is dismissed.
	 */
	private static final SpeakerSendDialog speakerSendDialog = new SpeakerSendDialog();
	/**
	 * Speaker count read when the dialog was last shown; it is not refreshed while the dialog is
	 * open.
	 */
	private int leftNum;
	private String message;
	private Dialog dialog;

	private EditText contentET; // 用于发送消息

	private TextView leftNumTV; // 剩余小喇叭数

	private Button sendBtn; // 发送消息

	private SpeakerSendDialog() {
	}

	public static SpeakerSendDialog getInstance() {
		return speakerSendDialog;
	}

	/**
	 * 显示小喇叭消息发送页面
	 */
	public void showSpeakerSendDialog(Context context) {
		// Exceptions while building or showing the dialog are printed, not passed to the caller.
		try {
			View view = View.inflate(context,
					R.layout.rkgk_specker_dialog_layout, null);
			initDialogView(view);
			initDialogData(context);

			// An earlier dialog is dismissed before its reference is replaced, so at most one
			// stays open; its view fields were already overwritten by the new view above.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = new Dialog(context, R.style.MedalAwardDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// The identity check stops a listener from an older dialog, if it fires after
					// a newer one is assigned, from clearing the newer dialog's fields.
					if (dialog == d) {
						dialog = null;
						contentET = null;
						leftNumTV = null;
						sendBtn = null;
					}
				}
			});
			dialog.show();
			dialog.getWindow().setLayout(
					(int) FatherFragmentActivity.screenWidth,
					(int) FatherFragmentActivity.screenHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDialogView(View view) {
		contentET = (EditText) view.findViewById(R.id.speaker_dialog_content);
		leftNumTV = (TextView) view.findViewById(R.id.speaker_dialog_speakerNum);
		sendBtn = (Button) view.findViewById(R.id.speaker_send_btn);
	}

	private void initDialogData(Context context) {
		leftNum = DataCenter.getDataCenter().getSpeakerNum();
		leftNumTV.setText("剩余喇叭：" + leftNum);
		sendBtn.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				// The button only dismisses the dialog; the dismiss listener then clears the view
				// fields.
				dialog.dismiss();
			}
		});
	}

}
