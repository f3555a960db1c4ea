/*
 * Holds the inputs that GKDialog.popUpMessageDialog reads: a type code matching GKDialog's
 * constants, a title, content text, an image, a caller view, button rows and their listeners.
 * Values are stored as given, with no checks; the array setters keep the caller's array, so later
 * changes to it show through.
 */
package com.gallalia.gk.widget;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class GKDialogMessage {
	private int mMessageType;
	private String mTitle;
	private String mContent;
	/**
	 * One row per button; GKDialog reads only element 0, the label, and pairs row i with listener
	 * i.
	 */
	private String[][] mButtons;
	private Drawable mImage;
	private DialogInterface.OnClickListener[] mDialogButtonListeners;
	private View.OnClickListener[] mViewButtonListeners;
	private View mContentView;
	private DialogInterface.OnDismissListener mDismissListner;

	public DialogInterface.OnDismissListener getOnDismissListener() {
		return mDismissListner;
	}
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		mDismissListner = dismissListener;
	}
	
	public int getMessageType() {
		return mMessageType;
	}
	
	public void setMessageType(int _MessageType) {
		mMessageType=_MessageType;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String _Title) {
		mTitle=_Title;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public void setContent(String _Content) {
		mContent = _Content;
	}

	public String[][] getButtons() {
		return mButtons;
	}
	
	public void setButtons(String[][] _Buttons) {
		mButtons = _Buttons;
	}
	
	public Drawable getImage() {
		return mImage;
	}
	
	public void setImage(Drawable _Image) {
		mImage = _Image;
	}
	public DialogInterface.OnClickListener[] getDialogButtonListeners() {
		return mDialogButtonListeners;
	}
	
	public View.OnClickListener[] getViewButtonListeners() {
		return mViewButtonListeners;
	}
	
	/**
	 * Listeners for AlertDialog buttons, used by GK_DIALOG_ONLY_TEXT.
	 */
	public void setButtonListeners(DialogInterface.OnClickListener[] _mDialogButtonListeners) {
		mDialogButtonListeners = _mDialogButtonListeners;
	}
	
	/**
	 * Listeners for plain view buttons, used by the image, in-content and custom-view types; the
	 * argument's static type picks the overload, so passing null needs a cast.
	 */
	public void setButtonListeners(View.OnClickListener[] _mViewButtonListeners) {
		mViewButtonListeners = _mViewButtonListeners;
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	public void setContentView(View contentView) {
		mContentView = contentView;
	}
}
