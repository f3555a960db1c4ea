/*
 * Shows ingot-exchange rewards in a list and runs the exchange from a confirmation dialog. Each
 * row shows the reward's name, icon, remaining stock and required blue diamonds, and a progress
 * bar when the reward has a limit. The button looks disabled when stock is out, the limit flag is
 * false, or the user's ingots fall short. A tap runs the same checks and opens the dialog only if
 * all pass. Confirming sends the exchange request; physical rewards then fetch order details and
 * show them in a dialog fragment.
 */
package com.gallalia.gk.adpter;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.model.store.IngotExchange;
import com.gallalia.gk.model.store.IngotExchangeResult;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

/**
 * ListView适配器
 */
public class PortraitExchangeListAdapter extends BaseAdapter
{

	/**
	 * Static, so every instance shares one list; each new adapter replaces it for all.
	 */
	public static GacObjectList<IngotExchange> ingotExchangeList = GacObject.Factory
			.createList(IngotExchange.class);


	private LayoutInflater mInflater;

	private Activity mContext;

	/**
	 * The given list overwrites the static field rather than being kept per instance.
	 */
	public PortraitExchangeListAdapter(GacObjectList<IngotExchange> ingotExchangeList, Activity context)
	{
		PortraitExchangeListAdapter.ingotExchangeList = ingotExchangeList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return ingotExchangeList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return ingotExchangeList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Views are inflated once per row and reused through the holder in the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.rkgk_exchange_data_listview_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
			holder.rewardIconIV = (ImageView) convertView.findViewById(R.id.reward_icon_iv);
			holder.remainingQtyTV = (TextView) convertView.findViewById(R.id.remaining_qty_tv);
			holder.blueDiamondsRequireTV = (TextView) convertView.findViewById(R.id.blue_diamonds_require_tv1);
			holder.limitProgressBar = (ProgressBar) convertView.findViewById(R.id.limit_progressbar);
			holder.limitRL = (RelativeLayout) convertView.findViewById(R.id.limit_rl);
			holder.limitIconTV = (TextView) convertView.findViewById(R.id.limit_content_tv);
			holder.limitRateTV = (TextView) convertView.findViewById(R.id.limit_rate_tv);
			holder.exchangeBtn = (LinearLayout) convertView.findViewById(R.id.exchagne_ll);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click handler below reads the same item that was bound.
		final IngotExchange ingotExchange = ingotExchangeList.get(position);
		//设置标题
		holder.titleTV.setText(ingotExchange.getRewardName());
		//设置图标
		ImageLoader.getInstance().displayImage(ingotExchange.getRewardIcon(),
				holder.rewardIconIV);
		//设置进度条
		if ("not".equals(ingotExchange.getLimitType()))
		{
			holder.limitRL.setVisibility(View.GONE);
		}
		else
		{
			holder.limitRL.setVisibility(View.VISIBLE);
			// Integer percentage: limitNum 30 against limitMinNum 120 gives 3000 / 120 = 25.
			int progress = ingotExchange.getLimitNum() * 100 / ingotExchange.getLimitMinNum();
			holder.limitProgressBar.setProgress(progress);
			holder.limitRateTV.setText(String.valueOf(ingotExchange.getLimitMinNum()));
			// Any limit type besides "exp" and "match_num" leaves the label with its recycled
			// text.
			if ("exp".equals(ingotExchange.getLimitType()))
			{
				holder.limitIconTV.setText("经验");
			}
			else if ("match_num".equals(ingotExchange.getLimitType()))
			{
				holder.limitIconTV.setText("局数");
			}
		}
		// The remaining count is shown whether or not the item can be exchanged.
		holder.remainingQtyTV.setText("(剩余" + ingotExchange.getRemainNum() + "个)");
		//设置蓝钻
		holder.blueDiamondsRequireTV.setText(String.valueOf(ingotExchange.getNeedGold()));

		//设置状态（是否可兑换）
		holder.exchangeBtn.setBackgroundResource(R.drawable.rkgk_exchange_btn_selector);
		// The enabled background is reset first, since a recycled row may have been disabled
		// before.
		if (ingotExchange.getRemainNum() <= 0 || !ingotExchange.getLimitFlag()
				|| DataCenter.getDataCenter().getIngot() < ingotExchange.getNeedGold()) {
            holder.exchangeBtn.setBackgroundResource(R.drawable.rkgk_exchange_yellow_disable_btn);
        }

		// Copied so the anonymous listener can capture the position.
		final int index = position;
		// 设置item点击事件
		convertView.setOnClickListener(new SoundClickListener()
		{
			@Override
			public void onSoundClick(View v)
			{
				// Checks run in order (stock, then diamonds, then limit), and only the first
				// failure is toasted.
				if (ingotExchange.getRemainNum() <= 0)
				{
					ToastUtils.showToast("已经兑换完鸟！", mContext);
					return;
				}
				else if (DataCenter.getDataCenter().getIngot() < ingotExchange.getNeedGold())
				{
					ToastUtils.showToast("亲，蓝钻不够鸟！", mContext);
					return;
				}
				else if (!ingotExchange.getLimitFlag())
				{
					ToastUtils.showToast("请确认满足" + ingotExchange.getLimitDesc() + "条件！", mContext, 2000);
					return;
				}
				// Reaching here means all three checks passed.
				showWindow(ingotExchange, index);

			}
		});
		return convertView;
	}

	/**
	 * 打开确认兑换窗口
	 */
	private void showWindow(final IngotExchange ingotExchange, final int position)
	{
		// Each tap builds a new Dialog; nothing is reused between taps.
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.rkgk_ingot_exchange_confirm_layout, null);
		final Dialog dialog = new Dialog(mContext, R.style.RkGacMainMenuTheme);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 280×220 is converted to pixels so the dialog keeps the same size across screen
		// densities.
		lp.width = AppUtils.getPixels(280, mContext);
		lp.height = AppUtils.getPixels(220, mContext);
		dialogWindow.setAttributes(lp);

		// The dialog shows the reward's name, icon and diamond cost again so the user can confirm
		// the exchange.
		Button confrimBtn = (Button) view.findViewById(R.id.confrim_btn);
		ImageView colseIV = (ImageView) view.findViewById(R.id.rkgk_login_close_iv);
		TextView needIngotTV = (TextView) view.findViewById(R.id.dialog_need_ingot_tv);
		TextView nameTV = (TextView) view.findViewById(R.id.name_tv);
		nameTV.setText(ingotExchange.getRewardName());
		needIngotTV.setText("需" + ingotExchange.getNeedGold() + "个蓝钻");
		ImageView iconIV = (ImageView) view.findViewById(R.id.dialog_icon_iv);
		ImageLoader.getInstance().displayImage(ingotExchange.getRewardIcon(),
				iconIV);

		//设置确定兑换按钮事件
		confrimBtn.setOnClickListener(new SoundClickListener()
		{

			@Override
			public void onSoundClick(View v)
			{
				// 关闭dialog
				if (dialog != null)
				{
					// The confirmation closes before the request starts; the progress dialog then
					// shows until the callbacks finish.
					dialog.dismiss();
				}

				// 发出兑换请求
				final ProgressDialog pDialog = ProgressDialog.newInstance();
				pDialog.setTips("获取数据中");
				pDialog.show();
				// The request sends only the reward id; the server decides the outcome.
				StoreModule.ingotExhange(ingotExchange.getRewardId(), new DefaultHttpRequestCallback<IngotExchangeResult>()
				{
					@Override
					public void onSuccess(IngotExchangeResult result)
					{
						// Only ret 0 counts as success; on any other value nothing runs, and the
						// progress dialog stays up.
						if (result.getRet() == 0)
						{
							((BiBiApplication) mContext.getApplication()).soundPlayer.playSound("get item success");
							// 兑换成功
							if (2 == ingotExchange.getRewardType())
							{
								// Reward type 2 needs no detail lookup, so the flow ends here with
								// a named toast.
								pDialog.dismiss();
								ToastUtils.showToast(ingotExchange.getRewardName() + "兑换成功！", mContext);
							}
							else
							{
								// Any other reward type goes on to fetch order details by the
								// returned order id.
								ToastUtils.showToast("兑换成功！", mContext);
								// 获取兑换奖品详情
								PersonalCenterModule.getRewardDetail(result.getOrderId(),
										new RestCallback<RewardBaseInfo>()
										{

											@Override
											public void onSuccess(RewardBaseInfo result)
											{
												// The context must be a FragmentActivity here, or
												// this cast throws.
												FragmentTransaction ft = ((FragmentActivity) mContext)
														.getSupportFragmentManager().beginTransaction();
												RealPrideDialogFragment newFragment = RealPrideDialogFragment
														.newInstance();
												newFragment.setData(result);
												newFragment.show(ft, "real_pride");
												// The progress dialog is dismissed only after the
												// detail fragment is shown, so the wait indicator
												// covers both requests.
												pDialog.dismiss();
											}

											@Override
											public void onFailure(int errorCode,
													Throwable errorMsg)
											{
												pDialog.dismiss();
											}
										});
							}
						}
					}

					@Override
					public void onFailure(int errorCode,
							Throwable errorMsg)
					{
						// Network or server failures show the throwable's message directly to the
						// user.
						ToastUtils.showToast(errorMsg.getMessage(),
								mContext);
						pDialog.dismiss();
					}
				});
			}
		});

		// 设置关闭事件
		colseIV.setOnClickListener(new SoundClickListener()
		{
			@Override
			public void onSoundClick(View v)
			{
				// 关闭dialog
				if (dialog != null)
				{
					dialog.dismiss();
				}
			}
		});
		// Shown after both buttons are wired, so a click can never reach a listener that isn't set
		// yet.
		dialog.show();
	}


	/**
	 * Holds one row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		TextView titleTV;
		ImageView rewardIconIV;
		TextView remainingQtyTV;
		TextView blueDiamondsRequireTV;
		ProgressBar limitProgressBar;
		RelativeLayout limitRL;
		TextView limitIconTV;
		TextView limitRateTV;
		LinearLayout exchangeBtn;
	}
}
