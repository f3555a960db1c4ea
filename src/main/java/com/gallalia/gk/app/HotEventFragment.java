/*
 * Full-screen dialog that shows up to four event pages, each a WebView inside a ViewPager, with a
 * row of four tab buttons kept in step with the pager. The data comes from setHotEvent when it is
 * called before the view is created, or else from EventModule.getHotEvent. initViewPager and
 * initTabs both take the same HotEvent. The page listener restyles the buttons, with currentTab
 * remembering which one to reset. Script on each page can dismiss the whole dialog through the
 * object exposed as "Android".
 */
package com.gallalia.gk.app;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.EventModule;
import com.gallalia.gk.model.event.HotEvent;
import com.gallalia.gk.model.event.HotEventItem;
import com.gallalia.gk.net.GKHttpWrapper;
import com.gallalia.gk.webviewinterface.WebViewInterface;
import com.gallalia.gk.webviewinterface.WebViewInterface.CloseListener;

/**
 * 热门活动
 */
public class HotEventFragment extends DialogFragment {

	private HotEvent mHotEvent;

	private ViewPager mEventContent;

	private Button mBackBtn;

	private LinearLayout mTabs;

	private RelativeLayout progress;

	/**
	 * getCount and initTabs both cap at this size, so any page index fits the array.
	 */
	private Button[] btns = new Button[4];// 只展示四条活动

	/**
	 * Index of the styled-as-selected button; starts at 0, so the first page change resets button
	 * 0.
	 */
	private int currentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置样式
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_hot_event, container, false);

		mBackBtn = (Button) view.findViewById(R.id.back_btn);
		mEventContent = (ViewPager) view.findViewById(R.id.event_content);

		progress = (RelativeLayout) view.findViewById(R.id.progress_layout);

		btns[0] = (Button) view.findViewById(R.id.btn1);
		btns[1] = (Button) view.findViewById(R.id.btn2);
		btns[2] = (Button) view.findViewById(R.id.btn3);
		btns[3] = (Button) view.findViewById(R.id.btn4);
		mTabs = (LinearLayout) view.findViewById(R.id.tabs);

		initUI();
		return view;
	}

	/**
	 * 可以由别的对话框设置数据，减少网络请求
	 * 
	 * @param result
	 */
	public void setHotEvent(HotEvent result) {
		// initUI reads this field only while the view is created, so it must be set before the
		// dialog is shown to skip the request.
		this.mHotEvent = result;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		mTabs.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);// 没有数据之前不要显示tab，不要显示加载等待框

		// Without preset data, the pager and tabs are filled in the request callback; on failure
		// the tabs stay invisible and the pager has no adapter.
		if (mHotEvent == null) {

			EventModule
					.getHotEvent(new DefaultHttpRequestCallback<HotEvent>() {

						@Override
						public void onSuccess(HotEvent result) {
							initViewPager(result);

							initTabs(result);

							progress.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							super.onFailure(restCode, throwable);
							progress.setVisibility(View.GONE);
						}

					});
		} else {
			initViewPager(mHotEvent);
			initTabs(mHotEvent);
		}

		mBackBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
	}

	private void initViewPager(HotEvent result) {
		mEventContent.setAdapter(new ContentAdapter(result));
		mEventContent.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Puts the old button back to the normal style before highlighting the new one;
				// with currentTab at 0, a swipe to page 1 resets button 0 and highlights button 1.
				btns[currentTab]
						.setBackgroundResource(R.drawable.rkgk_recharge_pay_btn_normal);
				btns[currentTab].setTextColor(Color.WHITE);

				btns[index]
						.setBackgroundResource(R.drawable.rkgk_hot_rkgk_blue_btn_press);
				btns[index].setTextColor(Color.BLACK);

				currentTab = index;
			}
		});
	}

	private void initTabs(HotEvent result) {
		// The loop walks the whole list, but only the first four events get a label and a click
		// handler, matching the four-page cap in getCount.
		for (int i = 0; i < result.getEventList().size(); i++) {
			if (i < 4) {
				final int index = i;
				// 设置tab文字，以便确认点击哪个tab后切换到指定page
				btns[i].setText(result.getEventList().get(i).getEventLabel());

				btns[i].setOnClickListener(new SoundClickListener() {

					@Override
					public void onSoundClick(View v) {
						// index is copied per iteration so each button jumps to its own page with
						// a smooth scroll; onPageSelected then restyles the buttons.
						mEventContent.setCurrentItem(index, true);

					}
				});
			}
		}

		// With fewer than four events, the spare buttons get the wait text and no click handler;
		// two events leave buttons 2 and 3 as placeholders.
		if (result.getEventList().size() < 4) {
			for (int i = result.getEventList().size(); i < 4; i++) {
				btns[i].setText(R.string.rkgk_hot_event_wait);
			}
		}
		mTabs.setVisibility(View.VISIBLE);// 设置好所有的tab，显示出来
	}

	private class ContentAdapter extends PagerAdapter {
		private HotEvent hotEvent;

		public ContentAdapter(HotEvent hotEvent) {
			this.hotEvent = hotEvent;
		}

		@Override
		public int getCount() {
			// Page count is min(size, 4): seven events give four pages, three give three.
			return hotEvent.getEventList().size() <= 4 ? hotEvent.getEventList()
					.size() : 4;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the inflated view itself as the page key, so identity is
			// enough.
			return arg0 == arg1;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.rkgk_hot_event_content, null);

			WebView webView = (WebView) view.findViewById(R.id.webview);
			// The user agent comes from GKHttpWrapper, using the static current activity as
			// context.
			webView.getSettings().setUserAgentString(GKHttpWrapper.getUserAgent(FatherFragmentActivity.mCurrentActivity));
			final LinearLayout webViewLL = (LinearLayout) view
					.findViewById(R.id.webview_ll);
			final RelativeLayout mLoadingLayout = (RelativeLayout) view
					.findViewById(R.id.progress_layout);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			// 不使用缓存，每次都从网络加载
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// When the first load finishes, the page's web container is shown and its own loading
			// layout is hidden.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					webViewLL.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});

			WebViewInterface webViewInterface = new WebViewInterface(
					webView.getContext());
			// A close call from page script dismisses the whole dialog, not just this page.
			webViewInterface.addListener(new CloseListener() {

				@Override
				public void close() {
					dismiss();
				}
			});
			webView.addJavascriptInterface(webViewInterface, "Android");

			// position stays below getCount, so it is within both the list and the four buttons.
			HotEventItem item = hotEvent.getEventList().get(position);
			// 加载URL
			webView.loadUrl(item.getEventUrl());

			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView done in instantiateItem.
			container.removeView((View) object);
		}

	}

}
