/*
 * Shows a message's page in a full-screen dialog, with a back button stacked above a WebView. The
 * page runs with JavaScript, this app's user agent and a bridge named "Android" through which it
 * can close the dialog, the same as the back button. newInstance stores the url in the arguments,
 * and onCreateView reads it from there when it builds the view.
 */
package com.gallalia.gk.app.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.net.GKHttpWrapper;
import com.gallalia.gk.webviewinterface.WebViewInterface;
import com.gallalia.gk.webviewinterface.WebViewInterface.CloseListener;

/**
 * 消息详情: shows the page at the message's url full screen, with a back button.
 */
public class MessageDetailFragment extends DialogFragment {

	private static final String ARG_URL = "url";

	/**
	 * Keeping the url in the arguments lets it survive when the fragment is re-created;
	 * onCreateView needs these arguments, so the fragment must be made here.
	 */
	public static MessageDetailFragment newInstance(String url) {
		MessageDetailFragment fragment = new MessageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is created, for the full-screen
		// theme to apply.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		Button backBtn = new Button(getActivity());
		backBtn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		backBtn.setText("返回");
		backBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		layout.addView(backBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(getActivity());
		// Requests carry the app's user agent, built from the current activity.
		webView.getSettings().setUserAgentString(GKHttpWrapper.getUserAgent(FatherFragmentActivity.mCurrentActivity));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Links stay inside this view.
		webView.setWebViewClient(new WebViewClient());
		WebViewInterface webViewInterface = new WebViewInterface(getActivity());
		webViewInterface.addListener(new CloseListener() {
			@Override
			public void close() {
				dismiss();
			}
		});
		// The page reaches the bridge as window.Android, and its close listener dismisses the
		// dialog.
		webView.addJavascriptInterface(webViewInterface, "Android");
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// The page is loaded last, after the client and the bridge are attached, so it sees both
		// from its first load.
		webView.loadUrl(getArguments().getString(ARG_URL));
		return layout;
	}
}
