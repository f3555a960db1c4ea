/*
 * Shows one page of a store's ingot-exchange carousel: each page fills up to three item slots from
 * the exchange list held by the hosting ExchangeActivity, choosing slice index*3 to index*3+2.
 * Each slot shows the reward, its limit progress, the remaining stock and the blue-diamond price.
 * Its button is greyed out when the exchange cannot go ahead. A click runs the same checks again,
 * then opens a confirmation dialog whose confirm button sends the exchange request. For non-coin
 * rewards it then fetches and shows the reward details.
 */
package com.gallalia.gk.app.store;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.personalcenter.RealPrideDialogFragment;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.model.store.IngotExchange;
import com.gallalia.gk.model.store.IngotExchangeResult;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

/**
 * Must be created through newInstance so that onCreate finds the "index" argument.
 */
public class ExchangeViewPagerItemFragment extends Fragment {
	/**
	 * Zero-based page number; page n owns list entries 3n, 3n+1 and 3n+2.
	 */
	private int index;
	/**
	 * Kept from onCreate so showWindow can inflate the dialog layout later, outside onCreateView.
	 */
	private LayoutInflater mInflater;

	public ExchangeViewPagerItemFragment() {

	}

	public static ExchangeViewPagerItemFragment newInstance(int index) {

		ExchangeViewPagerItemFragment newFragment = new ExchangeViewPagerItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is only non-null when newInstance set the bundle; the fallback 0 only
		// covers a missing key.
		index = getArguments().getInt("index", 0);
		mInflater = getLayoutInflater(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.rkgk_exchange_data_viewpager_layout, container, false);
		initData(view);
		return view;
	}

	/**
	 * The cast requires the fragment to be hosted by ExchangeActivity, which owns the shared list
	 * for all pages.
	 */
	private void initData(View view) {
		ExchangeActivity main = (ExchangeActivity) getActivity();
		GacObjectList<IngotExchange> exchangeList = main.getExchangeList();
		// Slots not passed to initItemData are left as the layout inflated them.
		int tabCount = canDisplayCount(exchangeList);
		if (tabCount == 1) {
			View laytoutItem1 = view.findViewById(R.id.match_item1);
			laytoutItem1.setVisibility(View.VISIBLE);
			initItemData(laytoutItem1, exchangeList.get(index * 3));
		} else if (tabCount == 2) {
			View laytoutItem1 = view.findViewById(R.id.match_item1);
			View laytoutItem2 = view.findViewById(R.id.match_item2);
			initItemData(laytoutItem1, exchangeList.get(index * 3));
			initItemData(laytoutItem2, exchangeList.get(index * 3 + 1));
		} else if (tabCount == 3) {
			View laytoutItem1 = view.findViewById(R.id.match_item1);
			View laytoutItem2 = view.findViewById(R.id.match_item2);
			View laytoutItem3 = view.findViewById(R.id.match_item3);
			initItemData(laytoutItem1, exchangeList.get(index * 3));
			initItemData(laytoutItem2, exchangeList.get(index * 3 + 1));
			initItemData(laytoutItem3, exchangeList.get(index * 3 + 2));
		}
	}

	/**
	 * Binds one slot and wires both the button and the whole slot to exchange(), so a tap on a
	 * disabled button's row still reaches exchange() and gets an explanatory toast.
	 */
	private void initItemData(View laytoutItem,
			final IngotExchange ingotExchange) {
		laytoutItem.setVisibility(View.VISIBLE);
		TextView titleTV = (TextView) laytoutItem.findViewById(R.id.title_tv);
		ImageView rewardIconIV = (ImageView) laytoutItem
				.findViewById(R.id.reward_icon_iv);
		TextView remainingQtyTV = (TextView) laytoutItem
				.findViewById(R.id.remaining_qty_tv);
		Button blueDiamondsRequireTV = (Button) laytoutItem
				.findViewById(R.id.blue_diamonds_require_btn);
		ProgressBar limitProgressBar = (ProgressBar) laytoutItem
				.findViewById(R.id.limit_progressbar);
		RelativeLayout limitRL = (RelativeLayout) laytoutItem
				.findViewById(R.id.limit_rl);
		TextView limitIconTV = (TextView) laytoutItem
				.findViewById(R.id.limit_content_tv);
		TextView limitRateTV = (TextView) laytoutItem
				.findViewById(R.id.limit_rate_tv);

		titleTV.setText(ingotExchange.getRewardName());
		ImageLoader.getInstance().displayImage(ingotExchange.getRewardIcon(),
				rewardIconIV);
		// A limit type of "not" means no prerequisite, so the progress row is hidden; "exp" and
		// "match_num" choose the label, and any other type keeps the layout's label text.
		if ("not".equals(ingotExchange.getLimitType())) {
			limitRL.setVisibility(View.GONE);
		} else {
			limitRL.setVisibility(View.VISIBLE);
			// Integer percentage of the current amount toward the required minimum, e.g. 30 of 120
			// gives 30*100/120 = 25; the value is not capped here.
			int progress = ingotExchange.getLimitNum() * 100 / ingotExchange
					.getLimitMinNum();
			limitProgressBar.setProgress(progress);
			limitRateTV.setText(String.valueOf(ingotExchange.getLimitMinNum()));
			if ("exp".equals(ingotExchange.getLimitType())) {
				limitIconTV.setText("经验");
			} else if ("match_num".equals(ingotExchange.getLimitType())) {
				limitIconTV.setText("局数");
			}
		}

		remainingQtyTV.setText("(剩余" + ingotExchange.getRemainNum() + "个)");
		blueDiamondsRequireTV.setText("蓝钻 "
				+ String.valueOf(ingotExchange.getNeedGold()));

		// The button is reset to enabled first, then disabled below only if a check fails.
		blueDiamondsRequireTV.setEnabled(true);
		blueDiamondsRequireTV.setFocusable(true);
		XLog.i("exchangeitem", ingotExchange.getRemainNum() + " "
				+ ingotExchange.getLimitFlag() + " "
				+ DataCenter.getDataCenter().getIngot() + " "
				+ ingotExchange.getNeedGold());
		// Disabled when stock is gone, the limit flag is false, or the user's ingot balance from
		// DataCenter is below the price; the balance is read at bind time, so the state can go
		// stale until the page is rebuilt.
		if (ingotExchange.getRemainNum() <= 0 || !ingotExchange.getLimitFlag()
				|| DataCenter.getDataCenter().getIngot() < ingotExchange
						.getNeedGold()) {
			blueDiamondsRequireTV
					.setBackgroundResource(R.drawable.rkgk_button_bg_disable);
			blueDiamondsRequireTV.setTextColor(Color.GRAY);
			blueDiamondsRequireTV.setEnabled(false);
			blueDiamondsRequireTV.setFocusable(false);
		}

		blueDiamondsRequireTV.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				exchange(ingotExchange);
			}
		});
		laytoutItem.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				exchange(ingotExchange);
			}
		});
	}

	/**
	 * Checks in a fixed order so only the first failing reason is toasted: stock, then balance,
	 * then the limit condition (shown for 2000 ms with its description). Only when all pass does
	 * it open the confirmation dialog.
	 */
	private void exchange(IngotExchange ingotExchange) {
		if (ingotExchange.getRemainNum() <= 0) {
			ToastUtils.showToast("已经兑换完鸟！", getActivity());
		} else if (DataCenter.getDataCenter().getIngot() < ingotExchange
				.getNeedGold()) {
			ToastUtils.showToast("亲，蓝钻不够鸟！", getActivity());
		} else if (!ingotExchange.getLimitFlag()) {
			ToastUtils.showToast("请确认满足" + ingotExchange.getLimitDesc()
					+ "条件！", getActivity(), 2000);
		} else {
			showWindow(ingotExchange, index);
		}
	}

	/**
	 * Returns how many slots this page fills.
	 */
	private int canDisplayCount(GacObjectList<IngotExchange> exchangeList) {
		// Page count rounds up, e.g. 7 items give ceil(7/3.0) = 3 pages.
		int count = (int) Math.ceil(exchangeList.size() / 3.0);
		// On the last page the remainder decides: with 7 items, page 2 gets 7 % 3 = 1 slot. With 6
		// items, 6 % 3 is 0, so the last page still gets 3.
		if (index >= count - 1) {
			if (exchangeList.size() % 3 != 0)
				return exchangeList.size() % 3;
		}
		return 3;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void showWindow(final IngotExchange ingotExchange,
			int pageIndex) {
		// Inflated with a null parent, since the Dialog becomes the parent through setContentView.
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.rkgk_ingot_exchange_confirm_layout, null);
		final Dialog dialog = new Dialog(getActivity(),
				R.style.RkGacMainMenuTheme);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Window size is fixed at 280 by 220 units, converted to pixels by AppUtils.getPixels, and
		// applied before show().
		lp.width = AppUtils.getPixels(280, getActivity());
		lp.height = AppUtils.getPixels(220, getActivity());
		dialogWindow.setAttributes(lp);
		Button confrimBtn = (Button) view.findViewById(R.id.confrim_btn);
		ImageView colseIV = (ImageView) view
				.findViewById(R.id.rkgk_login_close_iv);
		TextView needIngotTV = (TextView) view
				.findViewById(R.id.dialog_need_ingot_tv);
		TextView nameTV = (TextView) view.findViewById(R.id.name_tv);
		nameTV.setText(ingotExchange.getRewardName());
		needIngotTV.setText("需" + ingotExchange.getNeedGold() + "个蓝钻");
		ImageView iconIV = (ImageView) view.findViewById(R.id.dialog_icon_iv);
		ImageLoader.getInstance().displayImage(ingotExchange.getRewardIcon(),
				iconIV);
		confrimBtn.setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				// The confirmation dialog closes before the request starts; from then on the
				// progress dialog is the only feedback.
				if (dialog != null) {
					dialog.dismiss();
				}
				final ProgressDialog pDialog = ProgressDialog.newInstance();
				pDialog.setTips("获取数据中");
				pDialog.show();
				// The exchange is requested by reward id alone; the result arrives asynchronously
				// on the callbacks below.
				StoreModule.ingotExhange(ingotExchange.getRewardId(),
						new DefaultHttpRequestCallback<IngotExchangeResult>() {

							@Override
							public void onSuccess(IngotExchangeResult result) {
								// The fragment may have been detached while the request was in
								// flight, so the progress dialog is closed and nothing that needs
								// the activity is touched.
								if (getActivity() == null) {
									pDialog.dismiss();
									return;
								}
								// Ret 0 marks success. Reward type 2 ends here with a coin sound
								// and a named toast.
								if (result.getRet() == 0) {
									if (ingotExchange.getRewardType() == 2) {
										pDialog.dismiss();
										((BiBiApplication) getActivity().getApplication()).soundPlayer.playSound("get coin");
										ToastUtils
										.showToast(ingotExchange.getRewardName() + "兑换成功！", getActivity());
									} else {
										((BiBiApplication) getActivity().getApplication()).soundPlayer.playSound("get item success");
										// Non-coin rewards keep the progress dialog up while the
										// reward details are loaded by the order id the exchange
										// returned.
										ToastUtils
										.showToast("兑换成功！", getActivity());
									
									PersonalCenterModule.getRewardDetail(result.getOrderId(), new RestCallback<RewardBaseInfo>() {

										@Override
										public void onSuccess(
												RewardBaseInfo result) {
											// Same detach guard, because this second request can
											// also finish after the fragment is gone.
											if (getActivity() == null) {
												pDialog.dismiss();
												return;
											}
											// Shows the details in a RealPrideDialogFragment
											// tagged "real_pride", and only then dismisses the
											// progress dialog.
											FragmentTransaction ft = getActivity().getSupportFragmentManager()
													.beginTransaction();
									        RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
									        newFragment.setData(result);
									        newFragment.show(ft, "real_pride");
									        pDialog.dismiss();
										}
										
										@Override
										public void onFailure(int restCode,
												Throwable throwable) {
											// A failed detail lookup only closes the progress
											// dialog; the success toast has already been shown.
											pDialog.dismiss();
										}
										
									});
									}
								}

							}

							@Override
							public void onFailure(int restCode,
									Throwable throwable) {
								// The failure message comes straight from the throwable.
								ToastUtils
										.showToast(throwable.getMessage(), getActivity());
								pDialog.dismiss();
							}
						});
			}
		});
		// Closing by the icon only dismisses the dialog; no request is sent.
		colseIV.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
}
