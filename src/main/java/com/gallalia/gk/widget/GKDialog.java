/*
 * Shows one of six kinds of pop-up, chosen by the message type of a GKDialogMessage: a toast at
 * the top, an AlertDialog with text and up to three buttons, an AlertDialog with an image and one
 * button, an AlertDialog with a column of buttons, a plain Dialog around a caller view with a row
 * of buttons, or a centred toast holding a caller view. Dialogs built with AlertDialog.Builder are
 * kept in the static msgAlertDialog, and the custom-view dialog in the static dialog. closeDialog
 * dismisses whichever of the two is showing. An optional title adds a custom header whose close
 * icon dismisses msgAlertDialog.
 */
package com.gallalia.gk.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.tools.AppUtils;

/**
 * 框架 气泡整理：
 * 1.Toast  -- 0
 * 2.Title and Message Dialog-- 1
 * 3.Image and Text Dialog -- 2
 * 4.Button Dialog -- 3
 *
 */
public class GKDialog {

	/**
	 * 系统气泡。
	 */
	public static final int GK_TOAST = 0;

	/**
	 *  框架内提供的带有标题和消息内容，以及按钮。
	 */
	public static final int GK_DIALOG_ONLY_TEXT = 1;
	
	/**
	 * 框架内提供的带有消息内容，图片，以及按钮。
	 */
	public static final int GK_DIALOG_TEXT_IMAGE = 2;
	
	/**
	 * 框架内提供的一组按钮。
	 */
	public static final int GK_DIALOG_BUTTON_IN_CONTENT = 3;

	/**
	 * 给定view里面确定的 按钮和事件。
	 */
	public static final int GK_DIALOG_CUSTOM_VIEW = 4;

	/**
	 * 给定自定义的气泡view
	 */
	public static final int GK_TOAST_CUSTOM_VIEW = 5;


	/**
	 * Static builder that is created again at the start of every popUpMessageDialog call and
	 * cleared at its end, so it is only valid during one call.
	 */
	static AlertDialog.Builder mDialogBuilder;
	/**
	 * Last dialog made from the builder; closeDialog and the title close icon both read it.
	 */
	static AlertDialog msgAlertDialog;

    /**
     * Last dialog of type GK_DIALOG_CUSTOM_VIEW; popUpMessageDialog never dismisses it for other
     * types, so it can stay open while another message is shown.
     */
    static Dialog dialog;
	
	/**
	 * Dismisses any tracked dialog that is showing and drops both references; does nothing when
	 * both fields are null.
	 */
	public static void closeDialog(){
		if (msgAlertDialog != null) {
			if (msgAlertDialog.isShowing()) {
				msgAlertDialog.dismiss();
			}
			msgAlertDialog = null;
		}

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog= null;
        }
	}

	@SuppressLint("ShowToast")
	public static void popUpMessageDialog(GKDialogMessage _GKDialogMessage, Context context){

		mDialogBuilder = new AlertDialog.Builder(context);
		// Any earlier builder dialog is dismissed before a new one is built, so only one is open
		// at a time.
		if (msgAlertDialog != null) {
			if (msgAlertDialog.isShowing()) {
				msgAlertDialog.dismiss();
			}
			msgAlertDialog = null;
		}
		
		ImageView closeButton = null;
		
		// With a title, the inflated header replaces the default title; for the toast types the
		// header is inflated but never shown.
		if ((_GKDialogMessage.getTitle() != null)) {

			 LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			 ViewGroup mDialogHeaderView = (ViewGroup) mLayoutInflater.inflate(R.layout.rkgk_dialog_header_view, null);
			 TextView title = (TextView)mDialogHeaderView.findViewById(R.id.dialog_title_tv);
			 mDialogBuilder.setCustomTitle(mDialogHeaderView);
			 title.setText(_GKDialogMessage.getTitle());

			closeButton = (ImageView)mDialogHeaderView.findViewById(R.id.dialog_close_iv);

		} 
		
		switch (_GKDialogMessage.getMessageType()) {
		
		
		case GK_TOAST:

			LayoutInflater inflater = LayoutInflater.from(context);

			LinearLayout layoutIndicator = (LinearLayout)inflater.inflate(R.layout.rkgk_sys_toast, null);
			
			TextView text = (TextView) layoutIndicator.findViewById(R.id.toast);
			
			// The toast text comes from the title, not from the content.
			text.setText(_GKDialogMessage.getTitle());

			Toast custom_toast = new Toast(context);

			custom_toast.setView(layoutIndicator);

			// Placed at the top and pushed down by the value AppUtils.getPixels returns for 50.
			custom_toast.setGravity(Gravity.TOP, 0, AppUtils.getPixels(50, context));

			custom_toast.show();

			break;

		case GK_DIALOG_ONLY_TEXT:
			mDialogBuilder.setMessage(_GKDialogMessage.getContent());
			
			// Element 0 of each button row is its label, and the DialogInterface listener at the
			// same index handles it.
			if ((_GKDialogMessage.getButtons() != null) && (_GKDialogMessage.getButtons().length > 0)) {
				
				// Row counts map to AlertDialog slots: one row gives a positive button, two give
				// positive and neutral, three give negative, neutral and positive; any other count
				// adds no buttons.
				switch (_GKDialogMessage.getButtons().length) {			
				case 1:
					

					mDialogBuilder.setPositiveButton(_GKDialogMessage.getButtons()[0][0], _GKDialogMessage.getDialogButtonListeners()[0]);
					
					break;
					
				case 3:
					

					// No break here: case 3 falls into case 2, so rows {"OK"},{"Later"},{"Cancel"}
					// give positive OK, neutral Later and negative Cancel.
					mDialogBuilder.setNegativeButton(_GKDialogMessage.getButtons()[2][0], _GKDialogMessage.getDialogButtonListeners()[2]);
					

				case 2:
				
					mDialogBuilder.setNeutralButton(_GKDialogMessage.getButtons()[1][0], _GKDialogMessage.getDialogButtonListeners()[1]);
					

					mDialogBuilder.setPositiveButton(_GKDialogMessage.getButtons()[0][0], _GKDialogMessage.getDialogButtonListeners()[0]);
		
					break;
					
	
				default:
					break;
				}
			}
			
			msgAlertDialog = mDialogBuilder.create();
			
			msgAlertDialog.show();

			
			break;

			// 图文气泡
		case GK_DIALOG_TEXT_IMAGE:
			
			LayoutInflater mInflater = LayoutInflater.from(context);

			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.rkgk_dialog_image_text_dailog, null);
			ImageView image = (ImageView)layout.findViewById(R.id.rkgk_real_price_img_iv);
			TextView phoneNumber = (TextView)layout.findViewById(R.id.rkgk_message_center_header_tv);
			Button submitButton = (Button)layout.findViewById(R.id.rkgk_feedback_submit_btn);


			image.setImageDrawable(_GKDialogMessage.getImage());
			phoneNumber.setText(_GKDialogMessage.getContent());
			// Only the first button row is shown, on the layout's one button.
			if (_GKDialogMessage.getButtons() != null) {
				submitButton.setText(_GKDialogMessage.getButtons()[0][0]);
				// Uses the View listener array, which must be non-null whenever buttons are set.
				submitButton.setOnClickListener(_GKDialogMessage.getViewButtonListeners()[0]);
			}

			mDialogBuilder.setView(layout);
			msgAlertDialog = mDialogBuilder.create();
			msgAlertDialog.show();
			
			break;

			// 自定义
		case GK_DIALOG_BUTTON_IN_CONTENT:

			LinearLayout mDialogLayout = new LinearLayout(context);
			mDialogLayout.setOrientation(LinearLayout.VERTICAL);

			TextView dialogContent = new TextView(context);
			dialogContent.setText(_GKDialogMessage.getContent());
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mDialogLayout.addView(dialogContent, lllp);


			// Buttons must be non-null for this type; each row becomes a full-width button under
			// the content, and the listener array needs at least as many entries as there are
			// rows.
			String[][] buttonMessage = _GKDialogMessage.getButtons();

			int i = 0;
			for (String[] buttons : buttonMessage) {
				Button button = new Button(context);
				button.setText(buttons[0]);

				mDialogLayout.addView(button, lllp);

				button.setOnClickListener(_GKDialogMessage.getViewButtonListeners()[i++]);
			}


			mDialogBuilder.setView(mDialogLayout);
			msgAlertDialog = mDialogBuilder.create();
			msgAlertDialog.show();

		break;
			case GK_DIALOG_CUSTOM_VIEW:

			LinearLayout mDialogLayout2 = new LinearLayout(context);
			mDialogLayout2.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams dialog_lp;

			// Content is sized from the screen values in FatherFragmentActivity: 6/7 of the width
			// and 3/4 of the height when mOrientation is 1, otherwise 3/4 and 2/3; integer
			// division means a width of 1080 gives 1080*6/7 = 925.
			if (FatherFragmentActivity.mOrientation == 1) {
				dialog_lp = new LinearLayout.LayoutParams((int) FatherFragmentActivity.screenWidth * 6 / 7, (int) FatherFragmentActivity.screenHeight * 3 / 4);
			} else {
				dialog_lp = new LinearLayout.LayoutParams((int) FatherFragmentActivity.screenWidth * 3 / 4, (int) FatherFragmentActivity.screenHeight * 2 / 3);
			}

			mDialogLayout2.addView(_GKDialogMessage.getContentView(), dialog_lp);



				if (_GKDialogMessage.getButtons() != null) {

					LinearLayout mButtonLayout = new LinearLayout(context);
					mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);

					String[][] buttonMessage2 = _GKDialogMessage.getButtons();

					int j = 0;
					for (String[] buttons : buttonMessage2) {
						Button button = new Button(context);
						button.setText(buttons[0]);
						LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Equal weights split the row width evenly among the buttons.
						mlp.weight = 1;
						mButtonLayout.addView(button, mlp);

						button.setOnClickListener(_GKDialogMessage.getViewButtonListeners()[j++]);

					}

					mDialogLayout2.addView(mButtonLayout);

				}


				// A plain Dialog with the app's dialog style is used instead of AlertDialog, and
				// is stored in dialog so closeDialog can reach it.
				dialog = new Dialog(context, R.style.dialog);
				dialog.setContentView(mDialogLayout2);
				dialog.show();

				// The dismiss listener is attached after show and still runs when the dialog later
				// closes.
				if (_GKDialogMessage.getOnDismissListener() != null) {
					dialog.setOnDismissListener(_GKDialogMessage.getOnDismissListener());
				}

			break;

		case GK_TOAST_CUSTOM_VIEW:

			Toast toast = new Toast(context);
			// The caller's view is shown centred with no offset; title and buttons are ignored.
			toast.setView(_GKDialogMessage.getContentView());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();


			break;
			default:
			break;
		}

		// closeButton exists only when a title was given. It dismisses msgAlertDialog, so it is
		// wired after the switch, once any builder-based dialog is created.
		if (closeButton != null && msgAlertDialog != null) {
			closeButton.setOnClickListener(new SoundClickListener() {

				@Override
				public void onSoundClick(View v) {
					// Checks the field at click time, because closeDialog may already have cleared
					// it.
					if (msgAlertDialog != null) {
						msgAlertDialog.dismiss();
						msgAlertDialog = null;
					}
				}
			});
		}

		// Builder released; the next call makes a new one.
		mDialogBuilder = null;
	}
}
