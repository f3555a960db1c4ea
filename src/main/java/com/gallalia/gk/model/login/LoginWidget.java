/*
 * Shows the third-party login dialog through GKDialog, with a close button and two login buttons
 * that share one listener. The SINA button opens WebViewActivity. The QQ button creates a Tencent
 * instance, kept in the static mTencent, and starts its login. When that login completes, a
 * login.auth request goes out through GKHttpWrapper, and a successful response saves the token and
 * rk uid in DataCenter and sets the login flag to "qq". The host activity must pass its activity
 * results to onQQActivityResult so the stored Tencent instance receives them.
 */
package com.gallalia.gk.model.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.gallalia.gk.R;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.WebViewActivity;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.GKDialog;
import com.gallalia.gk.widget.GKDialogMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWidget {
	/**
	 * Static, so it is shared across dialogs. Each QQ click replaces it, and onQQActivityResult
	 * reads the latest one.
	 */
	private static Tencent mTencent;
    
    /**
     * Closes any dialog GKDialog is showing, builds a type-4 message from the login layout with
     * dismissListener attached, wires the buttons and then shows it.
     */
    public static void popUpThirdPartLoginDialog(final Context context,DialogInterface.OnDismissListener dismissListener){	
		
		GKDialog.closeDialog();
		
		final GKDialogMessage message = new GKDialogMessage();
		message.setMessageType(4);
		message.setOnDismissListener(dismissListener);
		
		RelativeLayout lLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.rkgk_login_bg_layout, null);
		
		message.setContentView(lLayout);
		
		ImageButton sina  	= (ImageButton)lLayout.findViewById(R.id.rkgk_login_sina_ibtn);
		ImageButton qq		= (ImageButton)lLayout.findViewById(R.id.rkgk_login_qq_ibtn);
		Button close		= (Button)lLayout.findViewById(R.id.rkgk_login_close_iv);

		close.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				GKDialog.closeDialog();
			}
		});
		
		// Branches on the clicked view's id, and every path closes the current dialog first.
		SoundClickListener listener = new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				new LoginFactory();
				View webView = null;
				GKDialog.closeDialog();
				if(v.getId() == R.id.rkgk_login_sina_ibtn){
					// Starts WebViewActivity from the clicked view's context. addFlags(0) adds no
					// flags.
					Intent intent = new Intent(v.getContext(),WebViewActivity.class);
					intent.addFlags(0);
					v.getContext().startActivity(intent);
				}else if(v.getId() == R.id.rkgk_login_qq_ibtn){
					// 请在参数中填写自己申请的应用的APPID
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",MainActivity.mCurrentActivity);
	                // The instance is created with MainActivity.mCurrentActivity, but login
	                // receives the button's context cast to Activity. That context must therefore
	                // be an Activity, or the cast throws ClassCastException.
	                mTencent.login((Activity) v.getContext(), null , new IUiListener() {
						
						@Override
						public void onError(UiError error) {
						}
						
						// A response missing access_token, openid or expires_in throws
						// JSONException from getString. That exception is caught below, so no
						// request is sent.
						@Override
						public void onComplete(JSONObject response) {
							GKDialog.closeDialog();
							try {
								RequestParams params = new RequestParams();
								params.put("method", "login.auth");
								params.put("platform", "qq");
								params.put("mac_addr", AppUtils.getMyUUID(context));
								
								params.put("qq_access_token", response.getString("access_token"));
								params.put("openid", response.getString("openid"));
								params.put("appid", "YOUR_QQ_APP_ID");
								params.put("expires_in", response.getString("expires_in"));
								
								// ex_uid is added only when DataCenter holds a uid that is neither
								// null nor the empty string.
								if(DataCenter.getDataCenter().getRKUid() != null && !DataCenter.getDataCenter().getRKUid().equals("")){
	    						    params.put("ex_uid", DataCenter.getDataCenter().getRKUid());
	    					    }
								// The response is mapped to WeiboLoginResult, the same result type
								// used for this QQ login.
								GKHttpWrapper.get(params, WeiboLoginResult.class, new RestCallback<WeiboLoginResult>() {

									
									@Override
									public void onSuccess(WeiboLoginResult result) {
										// The JSON saved has login_type 0 plus the returned
										// access_token and rk_uid. If put throws, the info is not
										// saved and the "qq" flag is not set.
										JSONObject json = new JSONObject();
										try {
											json.put("login_type", 0);
											json.put("access_token", result.getAccessToken());
											json.put("rk_uid", result.getRkUid());
											DataCenter.getDataCenter().saveThirdPartLoginInfo(json);
											result.getInnerJSONObject();
											DataCenter.getDataCenter().setLoginFlag("qq");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onFailure(int statCode, Throwable error) {
									}
								});
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onCancel() {
						}
					});
	                
				}
				else{
					GKDialogMessage message = new GKDialogMessage();
					message.setTitle("第三方登录");
					message.setMessageType(4);
					
					ProgressBar pBar = new ProgressBar(v.getContext(), null, android.R.attr.progressBarStyleLarge);
					
					RelativeLayout rLayout = new RelativeLayout(v.getContext());
					rLayout.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
					rLayout.addView(pBar,rllp);
					
					RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					rllp1.addRule(RelativeLayout.CENTER_IN_PARENT);
					rLayout.addView(webView, rllp1);
					
					message.setContentView(rLayout);
					
					GKDialog.popUpMessageDialog(message,v.getContext());
				}
			}
		};
		// Both login buttons share the one listener, which tells them apart by view id.
		sina.setOnClickListener(listener);
		qq.setOnClickListener(listener);
		// The dialog is shown only after every listener has been wired.
		GKDialog.popUpMessageDialog(message,context);

	}

	/**
	 * Passes activity results to the Tencent instance. Until the QQ button has created one, this
	 * does nothing.
	 */
	public static void onQQActivityResult(int requestCode, int resultCode, Intent data){
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
        }
	}
}
