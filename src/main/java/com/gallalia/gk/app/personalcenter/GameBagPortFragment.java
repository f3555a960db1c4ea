/*
 * Shows the player's bag in two tabs, game items and real-world rewards, chosen by the
 * isShowGameItem flag that comes from the launching intent. initView clears the old content and
 * sends the server request for the current tab. On success the result is stored in a list field,
 * and initViewPager inflates a scrolling container with three columns. sortView then deals the
 * items round-robin into those columns through initItemView. getSize and get read whichever list
 * the current flag selects, so the flag must match the list that was last loaded. Tapping an item
 * opens a lottery, a detail popup or a reward detail dialog, depending on its kind.
 */
package com.gallalia.gk.app.personalcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.bulletin.SpeakerActivity;
import com.gallalia.gk.app.scratch.ScratchCardActivity;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.BulletinModule;
import com.gallalia.gk.logic.EventModule;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.bulletin.SpeakerLastMsgListResult;
import com.gallalia.gk.model.personalcenter.GameItemInfo;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.model.personalcenter.RewardList;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.CustomVScrollView;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ShaderTextView;
import com.gallalia.gk.widget.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up through the host activity rather than this fragment's own view, so the
 * fragment's layout must already be attached to the activity when init runs.
 */
public class GameBagPortFragment extends Fragment {

	/**
	 * Host activity, cached in onActivityCreated and used for view lookup, inflation and starting
	 * other screens.
	 */
	private FragmentActivity context;

	private Button mBackBtn;

	private ShaderTextView mTitle;

	private Button mGameItemBtn;

	private Button mRealRewardBtn;

	/**
	 * The three columns of the current list, replaced on each initViewPager; sortView puts item i
	 * into column i % 3.
	 */
	private LinearLayout mContentLayout1;
	private LinearLayout mContentLayout2;
	private LinearLayout mContentLayout3;

	private TextView mEmptyTip;

	private ImageView upIcon;

	private ImageView downIcon;

	/**
	 * True selects the game item tab, false the real reward tab; getSize, get and initItemView all
	 * branch on it.
	 */
	private boolean isShowGameItem;

	private TextView mBcoinTV;
	private TextView mIngotTV;
	
	/**
	 * Outer list container, null until the first initViewPager; initView empties it before each
	 * reload so containers are not stacked.
	 */
	private LinearLayout view;
	
	/**
	 * Progress dialog kept in a field so the lottery callbacks can close it through closeDialog.
	 */
	private Dialog mDialog;

	/**
	 * Replaced by a new list on each non-empty game item fetch; an empty result leaves the
	 * previous list in place.
	 */
	private ArrayList<GameItemInfo> mGameItemList;

	/**
	 * Set from every successful reward fetch, including empty results.
	 */
	protected GacObjectList<RewardBaseInfo> mRewardList;

	/**
	 * Created lazily by displayPopwindow and reset to null when dismissed.
	 */
	PopupWindow popupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rkgk_game_bag_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By onActivityCreated the fragment's view is in the activity hierarchy, which the
		// findViewById calls in init depend on.
		context = getActivity();
		init();
	}

	private void init() {
		mTitle = (ShaderTextView) context.findViewById(R.id.rkgk_bag_title);
		mGameItemBtn = (Button) context.findViewById(R.id.rkgk_game_bag_btn_game_item);
		// Each tab button reloads only when it switches away from the other tab; tapping the tab
		// already shown does nothing.
		mGameItemBtn.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				if (!isShowGameItem) {
					isShowGameItem = true;
					initView();
				}
			}
		});

		mRealRewardBtn = (Button) context.findViewById(R.id.rkgk_game_bag_btn_real_reward);
		mRealRewardBtn.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				if (isShowGameItem) {
					isShowGameItem = false;
					initView();
				}
			}
		});

		mBackBtn = (Button) context.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				// Back closes the whole host activity, not just this fragment.
				context.finish();
			}
		});

		mEmptyTip = (TextView) context.findViewById(R.id.rkgk_game_bag_empty_tv);

		mBcoinTV = (TextView) context.findViewById(R.id.bcoin_tv);
		mBcoinTV.setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				startActivity(new Intent(context, RechargeActivity.class));
			}
		});
		
		mIngotTV = (TextView) context.findViewById(R.id.ingot_tv);
		mIngotTV.setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				startActivity(new Intent(context, ExchangeActivity.class));
			}
		});

		upIcon = (ImageView) context.findViewById(R.id.rkgk_bag_listview_upicon);
		downIcon = (ImageView) context.findViewById(R.id.rkgk_bag_listview_downicon);

		// Defaults to the game item tab when the extra is absent.
		isShowGameItem = context.getIntent().getBooleanExtra("isShowGameItem", true);
		
		// Balances are read from DataCenter once, during setup, and formatted by
		// GKTools.int2GoldString.
		mBcoinTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
		mIngotTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
		// First load; later loads come only from the tab buttons.
		initView();
	}

	private void initView() {
		// The empty tip and scroll arrows start hidden on every load; only the fetch callbacks and
		// the scroll listener show them again.
		mEmptyTip.setVisibility(View.INVISIBLE);
		upIcon.setVisibility(View.INVISIBLE);
		downIcon.setVisibility(View.INVISIBLE);
		// Null on the first load, because initViewPager has not run yet.
		if(view != null){
			view.removeAllViews();
		}
		if (isShowGameItem) {
			mTitle.setText("游戏物品 ");
			mGameItemBtn.setSelected(true);
			mRealRewardBtn.setSelected(false);
			getGameItemFromServer();
		} else {
			mTitle.setText("获得的物品列表");
			mGameItemBtn.setSelected(false);
			mRealRewardBtn.setSelected(true);
			getRealRewardInfoFromServer();
		}
	}

	/**
	 * 从服务器获取游戏物品数据
	 */
	private void getGameItemFromServer() {
		final ProgressDialog pDialog = ProgressDialog.newInstance();
		pDialog.setTips("获取数据中");
		pDialog.show();
		RequestParams params = new RequestParams();
		// The method parameter selects the server endpoint for the bag list.
		params.put("method", "bag.bag_list");
		GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				// A failed request shows the empty tip instead of a list.
				pDialog.dismiss();
				mEmptyTip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(GacRestObject result) {
				pDialog.dismiss();
				try {
					// getJSONArray throws JSONException when the key is missing, which the catch
					// below turns into the empty tip.
					JSONArray array = result.getInnerJSONObject().getJSONArray("bag_list");
					if (array != null && array.length() > 0) {
						mGameItemList = new ArrayList<GameItemInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject one = array.getJSONObject(i);
							// getString and getInt throw when a field is absent, so one malformed
							// entry drops the whole list. num is turned into text, for example 12
							// becomes "12", so that initGameItemData can draw it digit by digit.
							GameItemInfo info = new GameItemInfo(one.getString("function"), String.valueOf(one
									.getInt("num")), one.getString("expired"), one.getString("name"),
									one.getString("icon"), one.getInt("type"));
							mGameItemList.add(info);
						}
						initViewPager();
					} else {
						mEmptyTip.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mEmptyTip.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * 从服务器获取实物奖励数据
	 */
	private void getRealRewardInfoFromServer() {
		final ProgressDialog pDialog = ProgressDialog.newInstance();
		pDialog.setTips("获取数据中");
		pDialog.show();
		RequestParams params = new RequestParams();
		params.put("method", "entity_reward.get_list");
		GKHttpWrapper.get(params, RewardList.class, new RestCallback<RewardList>() {

			@Override
			public void onSuccess(RewardList result) {
				pDialog.dismiss();
				// A reward list of size zero shows the empty tip rather than an empty grid.
				mRewardList = result.getRewardList();
				if (mRewardList.size() > 0) {
					initViewPager();
				} else {
					mEmptyTip.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				pDialog.dismiss();
				mEmptyTip.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 初始化背包页面
	 */
	private void initViewPager() {

		view = (LinearLayout) context.findViewById(R.id.rkgk_game_bag_list_ll);
		LinearLayout itecontext = (LinearLayout) View.inflate(context, R.layout.rkgk_game_bag_layout_container, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Each call adds a fresh container, which relies on initView having removed the previous
		// one.
		view.addView(itecontext, params);
		CustomVScrollView chsv = (CustomVScrollView) itecontext.findViewById(R.id.rkgk_game_bag_list_chsv);
		chsv.setOnScrollStateChangedListener(new CustomVScrollView.OnScrollStateChangedListener() {

			@Override
			public void onScrollStateChanged(int state) {
				// 根据滚动状态显示或隐藏上下箭头
				switch (state) {
				case 0:
					upIcon.setVisibility(View.INVISIBLE);
					downIcon.setVisibility(View.INVISIBLE);
					break;
				case 1:
					upIcon.setVisibility(View.VISIBLE);
					downIcon.setVisibility(View.VISIBLE);
					break;
				case 2:
					upIcon.setVisibility(View.INVISIBLE);
					downIcon.setVisibility(View.VISIBLE);
					break;
				case 3:
					upIcon.setVisibility(View.VISIBLE);
					downIcon.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		});
		// Rows are a quarter of the container height, the same height initItemView gives each
		// item, so four rows fill the view. For example, an 800 px container gives 200 px rows.
		chsv.setEquelHeight(view.getHeight() / 4);
		XLog.i("msg", "width:" + view.getHeight() / 4);
		mContentLayout1 = (LinearLayout) itecontext.findViewById(R.id.rkgk_game_bag_list_content1);
		mContentLayout2 = (LinearLayout) itecontext.findViewById(R.id.rkgk_game_bag_list_content2);
		mContentLayout3 = (LinearLayout) itecontext.findViewById(R.id.rkgk_game_bag_list_content3);
		sortView();
	}

	/**
	 * Size of the list for the current tab.
	 */
	private int getSize() {
		return isShowGameItem ? mGameItemList.size() : mRewardList.size();
	}

	/**
	 * Returns a GameItemInfo or a RewardBaseInfo depending on the tab; initItemView casts it back
	 * the same way.
	 */
	private Object get(int i) {
		return isShowGameItem ? mGameItemList.get(i) : mRewardList.get(i);
	}

	/**
	 * 排列页面内容
	 */
	private void sortView() {
		// Round-robin: items 0, 1 and 2 go to columns one, two and three, and item 3 starts column
		// one again. Seven items therefore fill the columns 3, 2 and 2.
		for (int i = 0; i < getSize(); i++) {
			initItemView(get(i), i % 3);
		}
	}

	/**
	 * Reveals an item once its scale animation ends, since initItemView inflates every item
	 * invisible.
	 */
	private class ItemAnimatorListener implements Animator.AnimatorListener{
		ViewGroup one = null;
		public ItemAnimatorListener(ViewGroup one){
			this.one = one;
		}
		@Override
		public void onAnimationStart(Animator animation) {
		}
		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		@Override
		public void onAnimationEnd(Animator animation) {
			one.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};
	
	/**
	 * 初始化页面布局
	 * 
	 * @param info
	 * @param code
	 */
	private void initItemView(Object info, int code) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup one = null;
		if (isShowGameItem) {
			one = (ViewGroup) inflater.inflate(R.layout.rkgk_bag_game_item_layout, null);
			initGameItemData(one, (GameItemInfo) info);
		} else {
			one = (ViewGroup) inflater.inflate(R.layout.rkgk_real_reward_list_item, null);
			initRealAwardItemData(one, (RewardBaseInfo) info);
		}
		// The item stays hidden until ItemAnimatorListener makes it visible at the end of the
		// animation.
		one.setVisibility(View.INVISIBLE);
		AnimatorSet set = new AnimatorSet();
		// The scale is capped at 1, so items shrink on smaller ratios but never grow. A ratio of
		// 1.5 becomes 1, while 0.8 stays 0.8.
		float scaleRadio = FatherFragmentActivity.scaleRadio;
		if (scaleRadio > 1) {
			scaleRadio = 1;
		}
		set.play(ObjectAnimator.ofFloat(one, "scaleX", scaleRadio));
		set.playTogether(ObjectAnimator.ofFloat(one, "scaleX", scaleRadio), ObjectAnimator.ofFloat(one, "scaleY",
				scaleRadio));
		set.start();
		set.addListener(new ItemAnimatorListener(one));
		// Width wraps the content; height is a quarter of the container, matching the scroll step
		// set in initViewPager.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				view.getHeight() / 4);
		// code comes from i % 3, so sortView only ever passes 0, 1 or 2.
		switch (code) {
		case 0:
			mContentLayout1.addView(one, lllp);
			break;

		case 1:
			mContentLayout2.addView(one, lllp);
			break;

		case 2:
			mContentLayout3.addView(one, lllp);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化游戏道具数据
	 * 
	 * @param laytoutItem
	 * @param info
	 */
	private void initGameItemData(View laytoutItem, final GameItemInfo info) {
		if (info != null) {
			TextView gameItemName = (TextView) laytoutItem.findViewById(R.id.rkgk_bag_game_item_name);
			ImageView gameItemImage = (ImageView) laytoutItem.findViewById(R.id.rkgk_bag_game_item_image);
			TextView gameItemNum = (TextView) laytoutItem.findViewById(R.id.rkgk_bag_game_item_num);

			gameItemName.setText(info.getName());
			ImageLoader.getInstance().displayImage(info.getIcon(), gameItemImage);
			// The builder starts with the digit text so that each character has a position to
			// carry an image span.
			SpannableStringBuilder builder = new SpannableStringBuilder(info.getNum());
			// 用数字图片替换数量中的每一位字符
			for (int i = 0; i < info.getNum().length(); i++) {
				char c = info.getNum().charAt(i);
				// Each character is parsed as a digit and used as an offset from the first digit
				// drawable, so the ten digit drawables need consecutive resource ids. For "12",
				// '1' uses the first id plus 1 and '2' uses the first id plus 2.
				int index = Integer.parseInt(String.valueOf(c));
				Bitmap bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_scratch_card_notwinning_first + index, FatherFragmentActivity.scaleRadio);
				builder.setSpan(new ImageSpan(context, bitmap), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			gameItemNum.setText(builder);
			
			laytoutItem.setOnClickListener(new SoundClickListener() {
				
				@Override
				public void onSoundClick(View v) {
					// Type 3 requests a lottery and opens the scratch card screen, type 4 opens
					// the popup with the send button, and every other type opens the popup without
					// it.
					if(info.getType() == 3){
						mDialog = ProgressDialog.newInstance();
						mDialog.show();
						EventModule.getLottery(true, new DefaultHttpRequestCallback<GacRestObject>() {
							
							@Override
							public void onSuccess(GacRestObject result) {
								closeDialog();
								Intent intent = new Intent(context, ScratchCardActivity.class);
								// The lottery result is passed as a JSON string extra, and the bag
								// activity is then closed.
								intent.putExtra("lottery", result.getInnerJSONObject().toString());
								startActivity(intent);
								context.finish();
							}

							@Override
							public void onFailure(int errorCode, Throwable error) {
								super.onFailure(errorCode, error);
								// The progress dialog is closed after the superclass handles the
								// failure.
								closeDialog();
							}
						});
					}else if(info.getType() == 4){
						displayPopwindow(info, true);
					}else{
						displayPopwindow(info, false);
					}
				}
			});
		}
	}
	
	/**
	 * Checks for null and for a hidden dialog, so either lottery callback can call it at any
	 * point.
	 */
	public void closeDialog(){
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 初始化实物奖励数据
	 * 
	 * @param laytoutItem
	 * @param info
	 */
	private void initRealAwardItemData(View laytoutItem, final RewardBaseInfo info) {
		if (info != null) {
			// initItemView sets the item invisible right after this returns, so it still appears
			// only when its animation ends.
			laytoutItem.setVisibility(View.VISIBLE);
			ImageView rewardIcon = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_pic_iv);
			TextView name = (TextView) laytoutItem.findViewById(R.id.real_reward_item_title_tv);
			TextView time = (TextView) laytoutItem.findViewById(R.id.real_reward_item_time_tv);
			ImageView state = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_state_iv);

			name.setText(info.getRewardName());
			time.setText(info.getRewardTime());
			ImageLoader.getInstance().displayImage(info.getRewardIcon(), rewardIcon);
			// Statuses 0 to 2 share one image, 3 and 4 each have their own, and any other value
			// keeps the layout's default image.
			switch (info.getRewardStatus()) {
			case 0:
			case 1:
			case 2:
				state.setImageResource(R.drawable.rkgk_bag_one_unmail_img);
				break;
			case 3:
				state.setImageResource(R.drawable.rkgk_bag_one_mailed_img);
				break;
			case 4:
				state.setImageResource(R.drawable.rkgk_bag_one_deny_img);
				break;
			default:
				break;
			}

			laytoutItem.setOnClickListener(new SoundClickListener() {

				@Override
				public void onSoundClick(final View v) {
					final ProgressDialog pDialog = ProgressDialog.newInstance();
					pDialog.setTips("获取数据中");
					pDialog.show();
					// Details are fetched by order id on every tap; the progress dialog is
					// dismissed on both success and failure.
					PersonalCenterModule.getRewardDetail(info.getOrderId(), new RestCallback<RewardBaseInfo>() {

						@Override
						public void onSuccess(RewardBaseInfo result) {
							FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
							RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
							newFragment.setData(result);
							// Shown through the activity's fragment manager under the tag
							// "real_pride".
							newFragment.show(ft, "real_pride");
							pDialog.dismiss();
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							ToastUtils.showToast("获取数据失败，请重试", v.getContext());
							pDialog.dismiss();
						}
					});
				}
			});
		}
	}

	/**
	 * 显示游戏道具的详细信息
	 * 
	 * @param info
	 * @param isShowSend 是否显示发送喇叭
	 */
	private void displayPopwindow(GameItemInfo info, boolean isShowSend) {
		RelativeLayout popRL = null;
		// The popup and its layout are inflated only when no popup exists; the dismiss listener
		// below clears the field, so each display after a close builds a new one.
		if (popupWindow == null) {
			popRL = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.rkgk_game_item_popup_layout, null);
			// The 300 width is converted with AppUtils.getPixels; the height wraps the content.
			popupWindow = new PopupWindow(popRL, AppUtils.getPixels(300, getActivity()),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		TextView name = (TextView) popRL.findViewById(R.id.rkgk_game_item_name_tv);
		// Each label is set and its value appended, which overwrites whatever the text view showed
		// before.
		name.setText("名  称：");
		name.append(info.getName());
		TextView num = (TextView) popRL.findViewById(R.id.rkgk_game_item_num_tv);
		num.setText("数  量：");
		num.append(info.getNum());
		TextView function = (TextView) popRL.findViewById(R.id.rkgk_game_item_function_tv);
		function.setText("功  能：");
		function.append(info.getFunction());

		TextView expired = (TextView) popRL.findViewById(R.id.rkgk_game_item_expire_tv);
		expired.setText("有 效 期：");
		expired.append(info.getExpired());
		// The send button is made visible only for type 4 items.
		if(isShowSend){
			Button btn = (Button) popRL.findViewById(R.id.speaker_send_btn);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new SoundClickListener() {
				
				@Override
				public void onSoundClick(View v) {
					// The latest speaker messages are fetched first and handed to SpeakerActivity
					// as a JSON string extra.
					BulletinModule.getSpeakerLastMsg(new DefaultHttpRequestCallback<SpeakerLastMsgListResult>() {
						
						@Override
						public void onFailure(int errorCode, Throwable error) {
							super.onFailure(errorCode, error);
						}
						
						@Override
						public void onSuccess(SpeakerLastMsgListResult result) {
							Intent intent = new Intent(context, SpeakerActivity.class);
							intent.putExtra("speakermsg", result.getInnerJSONObject().toString());
							startActivity(intent);
						}
					});
				}
			});
		}
		popRL.findViewById(R.id.rkgk_game_item_close_iv).setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Focusable with outside touch and a background drawable lets a touch outside the popup,
		// or the back key, dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Centered over the list container in this fragment's view.
		popupWindow.showAtLocation((View) getView().findViewById(R.id.rkgk_game_bag_list_ll), Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the field makes the next displayPopwindow build a new popup.
				popupWindow = null;
			}
		});

	}

	/**
	 * Creates the fragment with no arguments; the tab choice comes from the host activity's intent
	 * instead.
	 */
	static GameBagPortFragment newInstance() {
		GameBagPortFragment f = new GameBagPortFragment();
		return f;
	}
}
