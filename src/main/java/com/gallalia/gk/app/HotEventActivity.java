/*
 * Shows up to four event web pages in a ViewPager, with a row of four tab buttons. The event list
 * comes from the JSON "hot_event" Intent extra when that parses, and otherwise from an EventModule
 * request; either way initViewPager and initTabs build the pager and tabs from the same HotEvent.
 * Tab clicks move the pager, and the page-change listener moves the tab highlight, tracked in
 * currentTab. Each page's script can close the whole activity through a bridge exposed as
 * "Android".
 */
package com.gallalia.gk.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.event.HotEvent;
import com.gallalia.gk.model.event.HotEventItem;
import com.gallalia.gk.webviewinterface.WebViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class HotEventActivity extends FatherFragmentActivity {
	private Button mBackBtn;
	private ViewPager mEventContent;
	private RelativeLayout progress;
	/**
	 * Fixed at four buttons. The adapter caps the page count at four as well, so every page index
	 * has a button to highlight.
	 */
	private Button[] btns = new Button[4];
	private LinearLayout mTabs;
	/**
	 * Index of the highlighted tab. It starts at 0 to match the pager's first page, and
	 * onPageSelected uses it to reset the old tab before highlighting the new one.
	 */
	private int currentTab = 0;
	private HotEvent mHotEvent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_hot_event);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mEventContent = (ViewPager) findViewById(R.id.event_content);

		progress = (RelativeLayout) findViewById(R.id.progress_layout);
		btns[0] = (Button) findViewById(R.id.btn1);
		btns[1] = (Button) findViewById(R.id.btn2);
		btns[2] = (Button) findViewById(R.id.btn3);
		btns[3] = (Button) findViewById(R.id.btn4);
		mTabs = (LinearLayout) findViewById(R.id.tabs);

		String hotEventStr = getIntent().getStringExtra("hot_event");
		// A parse failure is only printed and leaves mHotEvent null, so initUI falls back to the
		// network request.
		try {
			if (hotEventStr != null) {
				mHotEvent = GacObject.Factory.create(new JSONObject(hotEventStr), HotEvent.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		initUI();
	}

	/**
	 * Only stores the reference. The pager and tabs are built once during onCreate, so a later
	 * call does not change what is shown.
	 */
	public void setHotEvent(HotEvent result) {
		this.mHotEvent = result;
	}

	private void initUI() {
		// The tab row stays invisible until initTabs has labelled the buttons.
		mTabs.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);

		// With no event from the Intent, the list is requested and the pager and tabs are built in
		// the success callback. On failure nothing is built, so the tab row stays invisible.
		if (mHotEvent == null) {
			// 发送请求
			EventModule.getHotEvent(new DefaultHttpRequestCallback<HotEvent>() {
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
				finish();
			}
		});
	}

	private void initViewPager(final HotEvent result) {

		// 设置内容
		mEventContent.setAdapter(new ContentAdapter(result));
		mEventContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Worked case: swiping from page 0 to page 2 sets btns[0] back to the normal
				// background, gives btns[2] the pressed one, and sets currentTab to 2. The index
				// stays in range because getCount never exceeds four.
				btns[currentTab].setBackgroundResource(R.drawable.rkgk_recharge_pay_btn_normal);
				btns[position].setBackgroundResource(R.drawable.rkgk_hot_rkgk_blue_btn_press);
				currentTab = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initTabs(HotEvent result) {
		// Only the first four events get a label and a click listener that scrolls the pager. For
		// example, with six events, events 4 and 5 get no tab and, because of getCount, no page
		// either.
		for (int i = 0; i < result.getEventList().size(); i++) {
			if (i < 4) {
				final int index = i;
				btns[i].setText(((HotEventItem) result.getEventList().get(i)).getEventLabel());
				btns[i].setOnClickListener(new SoundClickListener() {

					@Override
					public void onSoundClick(View v) {
						mEventContent.setCurrentItem(index, true);
					}
				});
			}
		}
		// With fewer than four events, the remaining buttons show the waiting text and get no
		// listener. For example, two events leave btns[2] and btns[3] with that text.
		if (result.getEventList().size() < 4) {
			for (int i = result.getEventList().size(); i < 4; i++) {
				btns[i].setText(R.string.rkgk_hot_event_wait);
			}
		}
		mTabs.setVisibility(View.VISIBLE);
	}

	/**
	 * Each page builds its own WebView, so a page that the pager removes through destroyItem is
	 * rebuilt and reloaded when it is shown again.
	 */
	private class ContentAdapter extends PagerAdapter {
		private HotEvent hotEvent;

		public ContentAdapter(HotEvent hotEvent) {
			this.hotEvent = hotEvent;
		}

		@Override
		public int getCount() {
			// Caps the page count at the four tab buttons. Six events give 4 pages; three events
			// give 3.
			return hotEvent.getEventList().size() <= 4 ? hotEvent.getEventList().size() : 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(HotEventActivity.this).inflate(R.layout.rkgk_hot_event_content, null);
			final WebView webView = (WebView) view.findViewById(R.id.webview);
			final LinearLayout webViewLL = (LinearLayout) view.findViewById(R.id.webview_ll);
			final RelativeLayout mLoadingLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			// With LOAD_NO_CACHE, every page creation fetches the event URL fresh instead of using
			// the cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Until a load finishes, the page content stays hidden behind this page's own
					// loading layout.
					webViewLL.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

					return super.onJsAlert(view, url, message, result);
				}
			});
			WebViewInterface webViewInterface = new WebViewInterface(webView.getContext());
			// The bridge's close listener finishes the whole activity, not only this page, so a
			// script on any event page can close the screen.
			webViewInterface.addListener(new WebViewInterface.CloseListener() {

				@Override
				public void close() {
					finish();
				}
			});
			webView.addJavascriptInterface(webViewInterface, "Android");
			// position is always below getCount, so this get stays inside the event list.
			HotEventItem item = (HotEventItem) hotEvent.getEventList().get(position);
			webView.loadUrl(item.getEventUrl());

			// The page must be attached to the container here, because ViewPager expects
			// instantiateItem to add the view it returns.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// object is the view that instantiateItem added and returned, so it can be cast and
			// removed directly.
			container.removeView((View) object);
		}

	}

}
