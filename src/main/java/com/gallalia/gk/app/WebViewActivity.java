/*
 * Shows a web page picked by the intent's flags: flag 0 shows a Sina Weibo login view built by
 * LoginFactory, and flag 1 shows an Alipay payment page. The payment path loads a URL built from
 * the API base and watches each navigation for the callback URL. On success it asks StoreModule to
 * confirm the payment. The login path receives request params from the login view, adds the
 * current uid and sends them through GKHttpWrapper. On success it stores the returned token and
 * sets the login flag. Both paths finish the activity when done.
 */
package com.gallalia.gk.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.login.LoginFactory;
import com.gallalia.gk.model.login.ThirdPartLoginResultCallback;
import com.gallalia.gk.model.login.WeiboLoginResult;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.widget.GKDialog;
import com.gallalia.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends FatherFragmentActivity {
	/**
	 * Kept as a field so the back-key override inside the anonymous WebView subclass can reach the
	 * view's own history.
	 */
	WebView wv=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flags are used as a screen selector, not as launch flags; any value other than 0 or
		// 1 leaves the activity with no content view.
		int type=getIntent().getFlags();
		switch (type) {
		case 0:
			setContentView(sinaLoginWebView());//sina wb login
			break;
		case 1:
			setContentView(alipayWebView());//alipay 
			break;

		default:
			
			break;
		}
	}
	private View alipayWebView() {
		String productprice=getIntent().getStringExtra("productprice");
		
		wv=new WebView(this){
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event){
				boolean value=false;
				// Back steps through the page history first and only falls through to the default
				// handling once there is nothing to go back to.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					if(wv.canGoBack()){
						wv.goBack();
						value=true;

					}
					else{
						value=super.onKeyDown(keyCode, event);
					}
				}
				else{
					value=super.onKeyDown(keyCode, event);
				}
				return value;


			}

		}
				;
		// Every "api/" in the API URL is removed and the payment path is appended, so a base
		// ending in "api/" becomes that base plus "alipay/pay/?amount=<price>&client=<uid>".
		final String weburl=GKHttpWrapper.getApiURL().replace("api/", "").concat("alipay/pay/?")
				.concat("amount=".concat(productprice)).concat("&client=".concat(DataCenter.getDataCenter().getRKUid()));
		wv.getSettings().setUserAgentString(GKHttpWrapper.getUserAgent(WebViewActivity.this));
		wv.loadUrl(weburl);
		wv.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only navigations to the callback URL are acted on; success additionally needs
				// "result=success" in the URL, and even then the top-up is confirmed by the server
				// before the success toast.
				if (url.contains("alipay/call_back")) {
					if (url.contains("result=success")) {
						
						StoreModule.checkPaymentResultAlipay(new RestCallback<GacRestObject>() {

							@Override
							public void onSuccess(GacRestObject t) {
								ToastUtils.showToast("充值成功，祝您游戏愉快", WebViewActivity.this);
								((BiBiApplication)BiBiApplication.getBiBiApplicationContext()).soundPlayer.playSound("get item success");
							}
							@Override
							public void onFailure(int restCode, Throwable tr) {
								ToastUtils.showToast("支付失败", WebViewActivity.this,2000);
							}
						});
					}else {
						ToastUtils.showToast("支付失败", WebViewActivity.this,2000);
					}

					// The activity finishes right after the check is sent, so the check's
					// callbacks may run after the activity has finished.
					WebViewActivity.this.finish();
				}
				// The superclass result is returned, so the WebView still loads the URL, including
				// the callback URL.
				return super.shouldOverrideUrlLoading(view, url);


			}

		});
		WebSettings webSettings=wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// Disabling the cache makes each payment page load come from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		return wv;
	}

	private View sinaLoginWebView() {
		String url=(String)getIntent().getCharSequenceExtra("url");
		LoginFactory thirdPartLogin=new LoginFactory();
		View view=thirdPartLogin.getLoginWebView(WebViewActivity.this, 1,new ThirdPartLoginResultCallback() {
			@Override
			public void LoginResultCallBack(int result, RequestParams params) {
				GKDialog.closeDialog();
				// A null params value means the login view produced no result, so the flow ends
				// without a request.
				if(params==null){
					ToastUtils.showToast("新浪微博登录失败", GKClient.getInstance().getApplicationContext());
					WebViewActivity.this.finish();
				}
				else {
					// The current uid is added as "ex_uid" so the login request carries the
					// existing account id.
					params.put("ex_uid",DataCenter.getDataCenter().getRKUid());
					GKHttpWrapper.get(params,WeiboLoginResult.class,new RestCallback<WeiboLoginResult>() {

						@Override
						public void onFailure(int restCode, Throwable tr) {
							ToastUtils.showToast("新浪微博登录失败", GKClient.getInstance().getApplicationContext());
							WebViewActivity.this.finish();

						}

						@Override
						public void onSuccess(WeiboLoginResult t) {
							JSONObject jo=new JSONObject();
							try {
								jo.put("login_type", 1);
								jo.put("access_token", t.getAccessToken());
								jo.put("rk_uid", t.getRkUid());
								// The stored JSON holds the login type, the access token and the
								// uid returned by the server.
								DataCenter.getDataCenter().saveThirdPartLoginInfo(jo);
								JSONObject json=t.getInnerJSONObject();
								// "tips" is optional, and a toast appears only when the server
								// sends it.
								if(json.has("tips")){
									String msg=json.getString("tips");
									ToastUtils.showToast(msg, GKClient.getInstance().getApplicationContext());
								}
								DataCenter.getDataCenter().setLoginFlag("sina");

								WebViewActivity.this.finish();
							} catch (JSONException e) {
								e.printStackTrace();
								WebViewActivity.this.finish();
								ToastUtils.showToast("新浪微博登录失败", GKClient.getInstance().getApplicationContext());

							}
						}
					});
				}
			}
		});
		return view;
	}

}
