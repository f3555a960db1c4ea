/*
 * Shows a fixed remote forum page in a WebView with a small browser toolbar of close, back,
 * forward and refresh buttons. onCreate binds the views and routes all four buttons to onClick,
 * then initUI disables navigation, configures the WebView and starts the first load. Each finished
 * page load re-enables the buttons from the WebView's history and hides the spinner.
 */
package com.gallalia.gk.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.bulletin.NewBulletinWindow;

/**
 * 百度贴吧海外功能
 *
 */
public class BaiduAbroadActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Toolbar buttons; all four share this activity as their click listener, and onClick tells
	 * them apart by view id.
	 */
	private Button mBack, mGoBack, mGoForward, mRefersh;
	private WebView mWebView;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rkgk_baidu_abroad_layout);
		
		mWebView = (WebView) findViewById(R.id.baidu_abroad_wv);
		mTitle  = (TextView) findViewById(R.id.title);
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		mBack = (Button) findViewById(R.id.back);
		mGoBack = (Button) findViewById(R.id.go_back);
		mGoForward = (Button) findViewById(R.id.go_forward);
		mRefersh = (Button) findViewById(R.id.refersh);
		
		mBack.setOnClickListener(this);
		mGoBack.setOnClickListener(this);
		mGoForward.setOnClickListener(this);
		mRefersh.setOnClickListener(this);
		
		initUI();
	}

	/**
	 * The buttons start disabled because the WebView has no history and no loaded page yet;
	 * onPageFinished is what enables them.
	 */
	private void initUI() {
		//初始化按钮
		mGoBack.setEnabled(false);
		mGoForward.setEnabled(false);
		mRefersh.setEnabled(false);
		
		mProgressBar.setVisibility(View.VISIBLE);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
    		public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
				// Back and forward follow the WebView's history on every finished load, so after
				// the first page both stay disabled until a link is followed.
				mGoBack.setEnabled(mWebView.canGoBack());
				mGoForward.setEnabled(mWebView.canGoForward());
				mRefersh.setEnabled(true);
				mTitle.setText(view.getTitle());
    		}  
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("url: " + url);
				// Logs each navigation URL and returns the default result, so the WebView itself
				// handles the link instead of passing it elsewhere.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		
		NewBulletinWindow.getInstance().hideView();//隐藏tips
		mWebView.loadUrl("http://tieba.baidu.com/f?ie=utf-8&kw=%E5%A4%A9%E5%A4%A9%E5%AF%B9%E6%88%98");
		
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.back){
			// Back closes the whole activity rather than stepping back in the page history; the
			// go_back button does that.
			this.finish();
		}else if(view.getId()==R.id.go_back){
			mWebView.goBack();
		}else if(view.getId()==R.id.go_forward){
			mWebView.goForward();
		}else if(view.getId()==R.id.refersh){
			// Refresh shows the spinner again and loads the fixed start URL rather than the
			// current page, so after following links it returns to the first page; onPageFinished
			// hides the spinner.
			mProgressBar.setVisibility(View.VISIBLE);
			mWebView.loadUrl("http://tieba.baidu.com/f?ie=utf-8&kw=%E5%A4%A9%E5%A4%A9%E5%AF%B9%E6%88%98");
		}
	}
}
