/*
 * Runs the screen where a player turns one currency into another and browses exchange offers and
 * past exchanges. It shows one of three panes: a milestone strip built in code, an offer list, or
 * a history list. onCreate binds the views, opens the milestone pane and registers with
 * NotificationCenter; the two tab buttons then switch panes, and each switch fetches its data
 * through StoreModule. mOrientation, inherited from FatherFragmentActivity, picks the variant:
 * ROTATION_0 uses a horizontal strip and a paged offer grid, ROTATION_90 a vertical strip and a
 * flat offer list. Server callbacks replace the three list fields and rebuild the matching views;
 * balance labels follow notifications until onDestroy unregisters.
 */
package com.gallalia.gk.app.store;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.adpter.ExchangeViewPagerAdpater;
import com.gallalia.gk.adpter.PortraitExchangeListAdapter;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.personalcenter.RealPrideDialogFragment;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.model.store.BcoinExchangeIngot;
import com.gallalia.gk.model.store.BcoinExchangeIngotList;
import com.gallalia.gk.model.store.IngotExchange;
import com.gallalia.gk.model.store.IngotExchangeHistroy;
import com.gallalia.gk.model.store.IngotExchangeHistroyList;
import com.gallalia.gk.model.store.IngotExchangeList;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.DateUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ShaderTextView;
import com.gallalia.gk.widget.ToastUtils;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer so that NotificationCenter broadcasts can refresh the two balance labels while the
 * screen is open.
 */
public class ExchangeActivity extends FatherFragmentActivity implements Observer {
	
	private Button mBackBtn;
	/**
	 * Only one of the two strip containers is bound, by orientation; the other stays null, so
	 * every use checks mOrientation first.
	 */
	private HorizontalScrollView mBcoinExchangeIngotListHSV;
	private ScrollView mBcoinExchangeIngotListSV;
	private RelativeLayout mExchangeListRL;
	private ViewPager mExchangeViewPager;
	private IconPageIndicator mExchangeIndicator;
	private ListView mExchangeListLV;
	private ListView mExchangeHistoryListView;
	private LinearLayout mExchangeHistoryLL;
	private TextView mNodataTipTV;
	private Button mExchangeListBtn;
	private Button mExchangeHistoryBtn;
	private TextView mBcoinTV;
	private TextView mIngotTV;
	private ShaderTextView mTitleIV;
	private ExchangeHistoryAdapter mExchangeHistoryAdapter;
	
	/**
	 * The three lists start empty and are replaced, not mutated, by each successful fetch, so any
	 * code holding an older reference keeps seeing the old data.
	 */
	private GacObjectList<BcoinExchangeIngot> mBcoinExchangeIngotList = GacObject.Factory.createList(BcoinExchangeIngot.class);
	private GacObjectList<IngotExchange> mExchangeList = GacObject.Factory.createList(IngotExchange.class);
	private GacObjectList<IngotExchangeHistroy> mExchangeHistoryList = GacObject.Factory.createList(IngotExchangeHistroy.class);
	/**
	 * True until the first milestone fetch succeeds; it makes the auto-switch to the offer list
	 * happen at most once per screen instance.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Builds the object with a plain constructor and nothing else; no layout or data is set up
	 * until onCreate runs.
	 */
	public static ExchangeActivity newInstance() {
		ExchangeActivity ingotExchangeFragment = new ExchangeActivity();
		return ingotExchangeFragment;
	}
	
	/**
	 * Returns whatever list the field holds at the moment of the call; it is empty until loadData
	 * succeeds.
	 */
	public GacObjectList<IngotExchange> getExchangeList() {
		return mExchangeList;
	}
	
	/**
	 * Same contract as getExchangeList, but for the history list that the history tab loads.
	 */
	public GacObjectList<IngotExchangeHistroy> getExchangeHistoryList() {
		return mExchangeHistoryList;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findView, and findView must run before addListener
        // and displayBcoinExchangeIngot, because both use the bound fields.
        setContentView(R.layout.rkgk_exchange_layout);
        findView();
        addListener();
        displayBcoinExchangeIngot();
        // Initial balances come from DataCenter; later changes arrive through update().
        mBcoinTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
        mIngotTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
        // Registered last, after the labels exist, since update() writes to them; onDestroy
        // removes the registration.
        NotificationCenter.defaultCenter().addObserver(this);
    }

	private void findView() {
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mTitleIV = (ShaderTextView) findViewById(R.id.title_iv);
		// Only ROTATION_0 and ROTATION_90 are handled; for any other value neither strip container
		// is found, and the strip code below skips both branches.
		if (mOrientation == Surface.ROTATION_0) {
			mBcoinExchangeIngotListHSV = (HorizontalScrollView) findViewById(R.id.bcoin_exchange_ingot_list_hsv);
		} else if (mOrientation == Surface.ROTATION_90) {
			mBcoinExchangeIngotListSV = (ScrollView) findViewById(R.id.bcoin_exchange_ingot_list_sv);
		}
		mExchangeListRL = (RelativeLayout) findViewById(R.id.exchange_list_rl);
		mExchangeViewPager = (ViewPager) findViewById(R.id.exchange_data_vPager);
		mExchangeIndicator = (IconPageIndicator) findViewById(R.id.exchange_data_indicator);
		mExchangeListLV = (ListView) findViewById(R.id.exchange_list_lv);
		mExchangeHistoryListView = (ListView) findViewById(R.id.ingot_exchange_history_lv);
		mExchangeHistoryLL = (LinearLayout) findViewById(R.id.ingot_exchange_history_data_ll);
		mNodataTipTV = (TextView) findViewById(R.id.nodata_tip_tv);
		mExchangeListBtn = (Button) findViewById(R.id.exchange_data_btn);
		mExchangeHistoryBtn = (Button) findViewById(R.id.exchange_history_btn);
		mBcoinTV = (TextView) findViewById(R.id.bcoin_tv);
		mIngotTV = (TextView) findViewById(R.id.ingot_tv);
		// The adapter reads the mExchangeHistoryList field on each call, so replacing the field
		// and calling notifyDataSetChanged is enough to show new data.
		mExchangeHistoryAdapter = new ExchangeHistoryAdapter();
		mExchangeHistoryListView.setAdapter(mExchangeHistoryAdapter);
	}
	
	private void addListener() {
		mBackBtn.setOnClickListener(listener);
		mExchangeListBtn.setOnClickListener(listener);
		mExchangeHistoryBtn.setOnClickListener(listener);
	}
	
	/**
	 * Shared by the back button and both tabs, dispatching on the clicked view's id.
	 */
	private SoundClickListener listener = new SoundClickListener() {

		@Override
		public void onSoundClick(View v) {
			if (v.getId() == R.id.back_btn) {
				finish();
			} else if (v.getId() == R.id.exchange_data_btn) {
				displayExchangeList();
			} else if (v.getId() == R.id.exchange_history_btn) {
				// The history pane is shown and the tab selection changed at once; the list
				// content is filled in when the fetch returns.
				mTitleIV.setText("蓝钻兑换记录");
				if (mOrientation == Surface.ROTATION_0) {
					mBcoinExchangeIngotListHSV.setVisibility(View.GONE);
				} else if (mOrientation == Surface.ROTATION_90) {
					mBcoinExchangeIngotListSV.setVisibility(View.GONE);
				}
				mExchangeListRL.setVisibility(View.GONE);
				mExchangeHistoryLL.setVisibility(View.VISIBLE);
				mExchangeListBtn.setSelected(false);
				mExchangeHistoryBtn.setSelected(true);
				StoreModule.getIngotExhangeHistoryList(new DefaultHttpRequestCallback<IngotExchangeHistroyList>() {
					@Override
					public void onSuccess(IngotExchangeHistroyList result) {
						// A null list leaves the previous history and the empty-data tip as they
						// were; an empty list shows the tip.
						if (result.getRewardList() != null) {
							mExchangeHistoryList = result.getRewardList();
							mExchangeHistoryAdapter.notifyDataSetChanged();
							if(mExchangeHistoryList.size() == 0){
								mNodataTipTV.setVisibility(View.VISIBLE);
							}else{
								mNodataTipTV.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		}
		
	};
	
	/**
	 * Fetches the offer list and builds the view for the current orientation; a null result keeps
	 * the old list and builds nothing.
	 */
	private void loadData() {
		StoreModule.getIngotExhangeListInfo(new DefaultHttpRequestCallback<IngotExchangeList>() {

			@Override
			public void onSuccess(IngotExchangeList result) {
				if (result.getRewardList() == null) {
					return;
				}
				// Replacing the field before the build matters because both builders read
				// mExchangeList rather than the result.
				mExchangeList = result.getRewardList();
				if (mOrientation == Surface.ROTATION_0) {
					initExchangeViewPager();
				} else if (mOrientation == Surface.ROTATION_90) {
					initPortraitExchangeListView();
				}
			}
		});
	}
	
	/**
	 * Fetches the milestone list and rebuilds the strip; it also runs again after each successful
	 * exchange, so the strip reflects the new statuses.
	 */
	private void loadBcoinExchangeIngotList() {
		StoreModule.getBcoinExhangeIngotList(new DefaultHttpRequestCallback<BcoinExchangeIngotList>() {

			@Override
			public void onSuccess(BcoinExchangeIngotList result) {
				if (result.getGoldExchangeList() != null) {
					mBcoinExchangeIngotList = result.getGoldExchangeList();
					// On the first load only: if no milestone has getCanExchange() == 1, the
					// screen jumps to the offer tab. Later reloads never switch tabs.
					if (firstLoad) {
						firstLoad = false;
						boolean canExchange = false;
						for (int i=0;i<mBcoinExchangeIngotList.size();i++) {
							BcoinExchangeIngot bcoinExchangeIngot = mBcoinExchangeIngotList.get(i);
							if (bcoinExchangeIngot.getCanExchange() == 1) {
								canExchange = true;
								break;
							}
						}
						
						if (!canExchange) {
							displayExchangeList();
						}
					}
					// The strip is rebuilt even after the jump above, so the hidden container is
					// still up to date when the user returns to it.
					if (mOrientation == Surface.ROTATION_0) {
						createLandTaskLine(mBcoinExchangeIngotList);
					} else if (mOrientation == Surface.ROTATION_90) {
						createPortTaskLine(mBcoinExchangeIngotList);
					}
				}
			}
		});
	}
	
	/**
	 * One page holds three offers, so the page count is size/3 rounded up; for example 7 offers
	 * give ceil(2.33) = 3 pages and 0 offers give 0 pages. Each page fragment receives only its
	 * index.
	 */
	private void initExchangeViewPager() {
		int count = (int) Math.ceil(mExchangeList.size() / 3d);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(
				count);

		for (int i = 0; i < count; i++) {
			Fragment fragment = ExchangeViewPagerItemFragment.newInstance(i);
			fragmentsList.add(fragment);
		}
		mExchangeListRL.setVisibility(View.VISIBLE);
		mExchangeViewPager.setAdapter(new ExchangeViewPagerAdpater(
				getSupportFragmentManager(), fragmentsList));
		// The indicator must be attached after the adapter is set so that it sees the new page
		// count.
		mExchangeIndicator.setViewPager(mExchangeViewPager);
	}
	
	/**
	 * Portrait variant: one scrolling list over every offer, with a new adapter built on each
	 * load.
	 */
	public void initPortraitExchangeListView() {
		mExchangeListRL.setVisibility(View.VISIBLE);
		mExchangeListLV.setAdapter(new PortraitExchangeListAdapter(mExchangeList, this));	
	}
	
	/**
	 * Opening pane: shows the milestone strip, hides the offer and history panes, clears both tab
	 * selections, then starts the milestone fetch.
	 */
	private void displayBcoinExchangeIngot() {
		mTitleIV.setText("酷币可兑换蓝钻");
		if (mOrientation == Surface.ROTATION_0) {
			mBcoinExchangeIngotListHSV.setVisibility(View.VISIBLE);
		} else if (mOrientation == Surface.ROTATION_90) {
			mBcoinExchangeIngotListSV.setVisibility(View.VISIBLE);
		}
		mExchangeListRL.setVisibility(View.GONE);
		mExchangeHistoryLL.setVisibility(View.GONE);
		mExchangeListBtn.setSelected(false);
		mExchangeHistoryBtn.setSelected(false);
		loadBcoinExchangeIngotList();
	}
	
	/**
	 * Starts the offer fetch and switches to the offer pane; the pane is made visible here and
	 * again by the builders once data arrives.
	 */
	private void displayExchangeList() {
		loadData();
		mTitleIV.setText("蓝钻兑换");
		if (mOrientation == Surface.ROTATION_0) {
			mBcoinExchangeIngotListHSV.setVisibility(View.GONE);
		} else if (mOrientation == Surface.ROTATION_90) {
			mBcoinExchangeIngotListSV.setVisibility(View.GONE);
		}
		mExchangeListRL.setVisibility(View.VISIBLE);
		mExchangeHistoryLL.setVisibility(View.GONE);
		mExchangeListBtn.setSelected(true);
		mExchangeHistoryBtn.setSelected(false);
	}

	/**
	 * Landscape strip: first every connecting line is added, then every circle, so the circles
	 * draw on top of the lines because RelativeLayout draws later children above earlier ones.
	 */
	private void createLandTaskLine(
			GacObjectList<BcoinExchangeIngot> mBcoinExchangeIngotList) {
		// The strip is cleared on each call so that repeated loads never stack old milestones
		// under new ones.
		mBcoinExchangeIngotListHSV.removeAllViews();
		int size = mBcoinExchangeIngotList.size();
	
		RelativeLayout relatvieLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mBcoinExchangeIngotListHSV.addView(relatvieLayout, rlParams);
	
		
		for (int i=0;i<size;i++) {
			final BcoinExchangeIngot bcoinExchangeIngot = mBcoinExchangeIngotList.get(i);
			LinearLayout line = new LinearLayout(this);
			// Even and odd lines tilt +40 and -40 degrees, so consecutive lines form a zigzag.
			if (i % 2 == 0) {
				line.setBackgroundResource(R.drawable.rkgk_exchange_path_blue);
				ViewHelper.setRotation(line, 40);
			} else if (i % 2 == 1) {
				ViewHelper.setRotation(line, -40);
			}
			
			// The status check runs after the parity branch, so the final background depends only
			// on status: 1 or 2 gives blue, anything else gray.
			if (bcoinExchangeIngot.getExchangeStatus() == 1 || bcoinExchangeIngot.getExchangeStatus() == 2 ) {
				line.setBackgroundResource(R.drawable.rkgk_exchange_path_blue);
			} else {
				line.setBackgroundResource(R.drawable.rkgk_exchange_path_gray);
			}
			
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(AppUtils.getPixels(150, this), ViewGroup.LayoutParams.WRAP_CONTENT);
			lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// Lines are 150 units wide but spaced 140 apart, so neighbours overlap by 10; for
			// example the third line (i = 2) starts at 280 and ends at 430.
			lineParams.leftMargin = AppUtils.getPixels(i*140, this);
			line.setGravity(Gravity.CENTER);
			line.setOrientation(LinearLayout.HORIZONTAL);
			relatvieLayout.addView(line, lineParams);
			ImageView bcoin = new ImageView(this);
			bcoin.setBackgroundResource(R.drawable.rkgk_bcoin_icon);
			LinearLayout.LayoutParams bcoinParams = new LinearLayout.LayoutParams(AppUtils.getPixels(20, this), AppUtils.getPixels(20, this));
			line.addView(bcoin, bcoinParams);
			TextView reachBcoinTV = new TextView(this);
			reachBcoinTV.setText("首次达到" + bcoinExchangeIngot.getReachBcoinText());
			reachBcoinTV.setTextColor(Color.WHITE);
			reachBcoinTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			reachBcoinTV.setGravity(Gravity.CENTER_VERTICAL);
			line.addView(reachBcoinTV);
		}
		
		for (int i=0;i<size;i++) {
			final BcoinExchangeIngot bcoinExchangeIngot = mBcoinExchangeIngotList.get(i);
			final LinearLayout circle = new LinearLayout(this);
			RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Circles sit 105 units into each line's slot; for i = 1 that is 140 + 105 = 245.
			// Their vertical place alternates between the two dimension resources to follow the
			// zigzag.
			circleParams.leftMargin = AppUtils.getPixels(i*140 + 105, this);
	
			if (i % 2 == 0) {
				float topMargin = getResources().getDimension(R.dimen.exchange_ingot_odd_circle_margin_top);
				circleParams.topMargin = (int) topMargin;
	
			} else if (i % 2 == 1) {
				float topMargin = getResources().getDimension(R.dimen.exchange_ingot_even_circle_margin_top);
				circleParams.topMargin = (int) topMargin;
			}
			
			circle.setGravity(Gravity.CENTER_VERTICAL);
			relatvieLayout.addView(circle, circleParams);
			// Status 0 is not yet reached, 1 is reached and clickable, 2 is done; any other value
			// leaves the circle without a background or a listener.
			if (bcoinExchangeIngot.getExchangeStatus() == 0) {
				circle.setBackgroundResource(R.drawable.rkgk_exchange_circle_uncomplete);
			} else if (bcoinExchangeIngot.getExchangeStatus() == 1) {
				circle.setBackgroundResource(R.drawable.rkgk_exchange_circle_reach);
				circle.setOnClickListener(new SoundClickListener() {

					@Override
					public void onSoundClick(View v) {
						// A reached milestone can still be blocked; then the server-supplied tip
						// is shown instead of the dialog.
						if (bcoinExchangeIngot.getCanExchange() == 0) {
							ToastUtils.showToast(bcoinExchangeIngot.getExchangeTip(), getApplicationContext(), 1000);
						} else {
							new ExchangeTaskDialog(ExchangeActivity.this, bcoinExchangeIngot.getExchangeBcoin(), bcoinExchangeIngot.getGold(), new SoundClickListener() {

								@Override
								public void onSoundClick(View v) {

									// Confirming in the dialog sends the milestone's reach amount
									// to the server; on success the strip is rebuilt through
									// loadBcoinExchangeIngotList, and on failure only the error
									// message is shown.
									StoreModule.bcoinExhangeIngot(bcoinExchangeIngot.getReachBcoin(), 
											new DefaultHttpRequestCallback<GacRestObject>() {

												@Override
												public void onSuccess(GacRestObject result) {
													ToastUtils.showToast(result.getMsg(), getApplicationContext(), 1000);
													loadBcoinExchangeIngotList();
													((BiBiApplication)BiBiApplication.getBiBiApplicationContext()).soundPlayer.playSound("get item success");
												}

												@Override
												public void onFailure(
														int restCode,
														Throwable throwable) {
													Toast.makeText(getApplicationContext(), throwable.getMessage(), 1000).show();
												}});
								}
							}).show();
						}
					}});
				
			} else if (bcoinExchangeIngot.getExchangeStatus() == 2) {
				circle.setBackgroundResource(R.drawable.rkgk_exchange_circle_complete);
			}
			circle.setGravity(Gravity.CENTER);
			
			LinearLayout wrapLL = new LinearLayout(this);
			wrapLL.setOrientation(LinearLayout.VERTICAL);
			wrapLL.setGravity(Gravity.CENTER);
			circle.addView(wrapLL);
			TextView exchangeTextTV = new TextView(this);
			exchangeTextTV.setText("兑换");
			exchangeTextTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			TextPaint paint = exchangeTextTV.getPaint();
			paint.setFakeBoldText(true);
			exchangeTextTV.setGravity(Gravity.CENTER);
			exchangeTextTV.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams exchangeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			wrapLL.addView(exchangeTextTV, exchangeParams);
			LinearLayout childLL = new LinearLayout(this);
			childLL.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView exchangeIngotTV = new TextView(this);
			// The circle shows the gold amount the milestone grants, next to the diamond icon.
			exchangeIngotTV.setText(String.valueOf(bcoinExchangeIngot.getGold()));
			exchangeIngotTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			TextPaint paint1 = exchangeIngotTV.getPaint();
			paint1.setFakeBoldText(true);
			exchangeIngotTV.setTextColor(Color.WHITE);
			childLL.addView(exchangeIngotTV);
			
			ImageView ingot = new ImageView(this);
			ingot.setBackgroundResource(R.drawable.rkgk_blue_diamonds_icon);
			LinearLayout.LayoutParams ingotParams = new LinearLayout.LayoutParams(AppUtils.getPixels(18, this), AppUtils.getPixels(18, this));
			childLL.addView(ingot, ingotParams);
			
			LinearLayout.LayoutParams childLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			wrapLL.addView(childLL, childLLParams);
		}
	}

	/**
	 * Portrait strip: a vertical column of lines, each followed by a row holding the circle, the
	 * icon and the milestone label; rows are added after lines so they draw on top.
	 */
	private void createPortTaskLine(
			GacObjectList<BcoinExchangeIngot> mBcoinExchangeIngotList) {
		mBcoinExchangeIngotListSV.removeAllViews();
		int size = mBcoinExchangeIngotList.size();
	
		RelativeLayout relatvieLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mBcoinExchangeIngotListSV.addView(relatvieLayout, rlParams);
	
		
		for (int i=0;i<size;i++) {
			LinearLayout line = new LinearLayout(this);
			// The first line is always blue; each later line takes its colour from the previous
			// milestone, blue once that one is reached (1) or done (2).
			if (i == 0) {
				line.setBackgroundResource(R.drawable.rkgk_exchange_path_blue);
			} else {
				BcoinExchangeIngot lastBcoinExchangeIngot = mBcoinExchangeIngotList.get(i-1);
				if (lastBcoinExchangeIngot.getExchangeStatus() == 1 || lastBcoinExchangeIngot.getExchangeStatus() == 2 ) {
					line.setBackgroundResource(R.drawable.rkgk_exchange_path_blue);
				} else {
					line.setBackgroundResource(R.drawable.rkgk_exchange_path_gray);
				}
			}
				
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.getPixels(100, this));
			// Each slot is 120 tall with a 100-tall line, leaving a 20 gap; for example i = 2 puts
			// the line at 240 to 340.
			lineParams.topMargin = AppUtils.getPixels(i*120, this);
			lineParams.leftMargin = AppUtils.getPixels(92, this);
			relatvieLayout.addView(line, lineParams);
		}
		
		for (int i=0;i<size;i++) {
			final BcoinExchangeIngot bcoinExchangeIngot = mBcoinExchangeIngotList.get(i);
			LinearLayout linearLayout = new LinearLayout(this);
			RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The row sits 70 into its slot, over the lower part of the line; i = 2 puts it at
			// 310.
			linearLayoutParams.topMargin = AppUtils.getPixels(i*120+70, this);
			linearLayoutParams.leftMargin = AppUtils.getPixels(60, this);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			relatvieLayout.addView(linearLayout, linearLayoutParams);
			LinearLayout circle = new LinearLayout(this);
			if (bcoinExchangeIngot.getExchangeStatus() == 0) {
				circle.setBackgroundResource(R.drawable.rkgk_exchange_circle_uncomplete);
			} else if (bcoinExchangeIngot.getExchangeStatus() == 1) {
				circle.setBackgroundResource(R.drawable.rkgk_exchange_circle_reach);
				// Unlike the landscape strip, this tap goes straight to the confirmation dialog
				// without checking getCanExchange.
				circle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new ExchangeTaskDialog(ExchangeActivity.this, bcoinExchangeIngot.getExchangeBcoin(), bcoinExchangeIngot.getGold(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								StoreModule.bcoinExhangeIngot(bcoinExchangeIngot.getReachBcoin(), new DefaultHttpRequestCallback<GacRestObject> (){

									@Override
									public void onSuccess(GacRestObject result) {
										Toast.makeText(getApplicationContext(), result.getMsg(), 1000).show();
										loadBcoinExchangeIngotList();
										((BiBiApplication)BiBiApplication.getBiBiApplicationContext()).soundPlayer.playSound("get item success");
									}

									@Override
									public void onFailure(int restCode,
											Throwable throwable) {
										Toast.makeText(getApplicationContext(), throwable.getMessage(), 1000).show();
									}
									
								});
							}
						}).show();
					}});
				
			} else if (bcoinExchangeIngot.getExchangeStatus() == 2) {
				circle.setBackgroundResource(R.drawable.rkgk_exchange_circle_complete);
			}
			
			LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			linearLayout.addView(circle, circleParams);
			circle.setGravity(Gravity.CENTER);
			
			LinearLayout wrapLL = new LinearLayout(this);
			wrapLL.setOrientation(LinearLayout.VERTICAL);
			wrapLL.setGravity(Gravity.CENTER);
			circle.addView(wrapLL);
			TextView exchangeTextTV = new TextView(this);
			exchangeTextTV.setText("兑换");
			exchangeTextTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			TextPaint paint = exchangeTextTV.getPaint();
			paint.setFakeBoldText(true);
			exchangeTextTV.setGravity(Gravity.CENTER);
			exchangeTextTV.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams exchangeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			wrapLL.addView(exchangeTextTV, exchangeParams);
			LinearLayout childLL = new LinearLayout(this);
			childLL.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView exchangeIngotTV = new TextView(this);
			exchangeIngotTV.setText(String.valueOf(bcoinExchangeIngot.getGold()));
			exchangeIngotTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			TextPaint paint1 = exchangeIngotTV.getPaint();
			paint1.setFakeBoldText(true);
			exchangeIngotTV.setTextColor(Color.WHITE);
			childLL.addView(exchangeIngotTV);
			
			ImageView ingot = new ImageView(this);
			ingot.setBackgroundResource(R.drawable.rkgk_blue_diamonds_icon);
			LinearLayout.LayoutParams ingotParams = new LinearLayout.LayoutParams(AppUtils.getPixels(20, this), AppUtils.getPixels(20, this));
			childLL.addView(ingot, ingotParams);
			
			LinearLayout.LayoutParams childLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			wrapLL.addView(childLL, childLLParams);
			
			// In portrait the milestone label sits beside the circle in the same row, not inside
			// the connecting line as in landscape.
			ImageView bcoin = new ImageView(this);
			bcoin.setBackgroundResource(R.drawable.rkgk_bcoin_icon);
			LinearLayout.LayoutParams bcoinParams = new LinearLayout.LayoutParams(AppUtils.getPixels(18, this), AppUtils.getPixels(18, this));
			linearLayout.addView(bcoin, bcoinParams);
			TextView reachBcoinTV = new TextView(this);
			reachBcoinTV.setText("首次达到" + bcoinExchangeIngot.getReachBcoinText());
			reachBcoinTV.setTextColor(Color.WHITE);
			reachBcoinTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			reachBcoinTV.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.addView(reachBcoinTV);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_INGOT) {
				mIngotTV.setText(GKTools.int2GoldString((Integer)item.getMessage()));
			} else if (item.getType() == NotificationItem.TYPE_BCOIN) {
				mBcoinTV.setText(GKTools.int2GoldString((Integer)item.getMessage()));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops the notification centre from holding this activity and calling
		// update() on a destroyed screen.
		NotificationCenter.defaultCenter().deleteObserver(this);
		super.onDestroy();
	}
	
	////////////////////////////下面为获取实名领取详情////////////////////////////////////////
	
	private void loadReward(String orderId) {

		// The progress dialog is dismissed in both callbacks, so it never stays up after the
		// request ends.
		final ProgressDialog pDialog = ProgressDialog.newInstance();
		pDialog.setTips("获取数据中");
		pDialog.show();
		
		// On success the reward detail opens in a dialog fragment under the "real_pride" tag; it
		// is reached only from history rows whose reward type is not 2.
		PersonalCenterModule.getRewardDetail(orderId, new RestCallback<RewardBaseInfo>(){

			@Override
			public void onSuccess(RewardBaseInfo result) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
				newFragment.setData(result);
		        newFragment.show(ft, "real_pride");
		        
		        pDialog.dismiss();
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				ToastUtils.showToast("获取数据失败，请重试", ExchangeActivity.this);
				pDialog.dismiss();
			}
		});
	}	
	
	////////////////////////////上面为获取实名领取详情////////////////////////////////////////
	class ExchangeHistoryAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the list relies on positions, not ids.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return mExchangeHistoryList.get(position);
		}

		@Override
		public int getCount() {
			return mExchangeHistoryList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            // Standard view recycling: a row is inflated and its four text views are cached in a
            // ViewHolder once, then reused through the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.rkgk_ingot_exchange_history_item, null);
                viewHolder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
                viewHolder.orderIdTV = (TextView) convertView.findViewById(R.id.order_id_tv);
                viewHolder.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            IngotExchangeHistroy ingotExchangeHistroy = mExchangeHistoryList.get(position);
            viewHolder.nameTV.setText(ingotExchangeHistroy.getRewardName());
            // The record time is multiplied by 1000L, treating it as seconds and turning it into
            // milliseconds in long arithmetic before formatting.
            viewHolder.timeTV.setText(DateUtils.formatDate(ingotExchangeHistroy.getTime() * 1000L, "MM-dd HH:mm:ss"));
            viewHolder.orderIdTV.setText(ingotExchangeHistroy.getOrderId());
            
            // The first colour is the default, so statuses outside 0 to 4 are drawn like status 0
            // and 1.
            String color = "#2B942B";
            int status = ingotExchangeHistroy.getStatus();
            if (status == 0 || status == 1) {//绿色
            	color = "#2B942B";
            } else if (status == 2) {//红色
            	color = "#D8687B";
            } else if (status == 3) {//蓝色
            	color = "#176393";
            } else if (status == 4) {//深红
            	color = "#D7687B";
            }
            
            viewHolder.statusTV.setTextColor(Color.parseColor(color));
            viewHolder.statusTV.setText(ingotExchangeHistroy.getStatusDesc());
            
            // The listener captures this row's order id in a final local, so a recycled row opens
            // the detail for the record it now shows.
            if (ingotExchangeHistroy.getRewardType() != 2) {//打开弹层获取数据
            	final String orderId = ingotExchangeHistroy.getOrderId();
            	convertView.setOnClickListener(new SoundClickListener(){

					@Override
					public void onSoundClick(View v) {
						loadReward(orderId);
					}});
            } else {
            	// recycled rows must not keep a listener bound to another order
            	convertView.setOnClickListener(null);
            }
            
			return convertView;
		}
		
		/**
		 * Caches the four text views of one row so getView does not search the layout again for
		 * recycled rows.
		 */
		class ViewHolder {
			TextView nameTV;
			TextView timeTV;
			TextView orderIdTV;
			TextView statusTV;
		}
	}
}
