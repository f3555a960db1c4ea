/*
 * Shows a looping, upward-scrolling ticker of broadcast messages and lets the user send a new one
 * while speakers remain. Messages queue in mTotalMsglist, which is seeded from the launching
 * intent's JSON and prepended on each successful send. On each tick, fillList moves one queued
 * message into the six-slot mShowMsglist, and fillData copies those slots into six generated rows.
 * playAnim slides the row container up one row; its end callback refills the rows, and reLayout
 * snaps the container back and restarts playAnim until stopAnim clears the flag. The activity
 * observes NotificationCenter between onCreate and onDestroy to refresh the speaker count and the
 * send/buy controls.
 */
package com.gallalia.gk.app.bulletin;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.BulletinModule;
import com.gallalia.gk.model.bulletin.ChatMessage;
import com.gallalia.gk.model.bulletin.ChatMessageInfo;
import com.gallalia.gk.model.bulletin.SpeakerMsgListResult;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.widget.ShaderButton;
import com.gallalia.gk.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerActivity02 extends FatherFragmentActivity implements Observer{
	private RelativeLayout layout; // 最外层布局，用于接收小喇叭消息的
	private LinearLayout layoutContainer;
	private Button backBtn; // 返回按钮
	private ShaderButton buyBtn; // 购买小喇叭
	private EditText sendET; // 发送框
	private Button sendBtn; // 发送按钮
	private TextView speakerLeft; // 小喇叭剩余的数量

	private ArrayList<ChatMessage> mTotalMsglist; // 存储接收消息的集合
	private ArrayList<ChatMessage> mShowMsglist; // 真正展示的集合
	/**
	 * Number of row views and of slots in mShowMsglist; five rows fit the visible window, and the
	 * sixth sits below it until the container slides up.
	 */
	private int mShowMsgCount = 6;
	/**
	 * Height of one row in pixels, 60 scaled by the inherited radioY factor; the slide distance
	 * and every row and window size are multiples of it.
	 */
	private int height = (int) (60 * radioY);
	private ObjectAnimator animator;
	/**
	 * True until fillList seeds mShowMsglist with blank slots on its first call.
	 */
	private boolean startFlag = true;
	private TextView msgtip; // 当没有消息的时候 进行提示
	/**
	 * Counts consecutive ticks that found the queue empty; reaching mShowMsgCount means every row
	 * is blank, so the empty tip is shown.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.rkgk_speaker_layout);
		// Paired with deleteObserver in onDestroy; while registered, update receives speaker-count
		// changes.
		NotificationCenter.defaultCenter().addObserver(this);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.rkgk_speaker_recvmsg_layout);
		msgtip = (TextView) findViewById(R.id.rkgk_speaker_tip);
		speakerLeft = (TextView) findViewById(R.id.rkgk_speaker_left_tv);
		buyBtn = (ShaderButton) findViewById(R.id.speaker_buy_btn);
		msgtip.setVisibility(View.INVISIBLE);
		backBtn = (Button) findViewById(R.id.back_btn);
		sendBtn = (Button) findViewById(R.id.speaker_send_btn);
		sendET = (EditText) findViewById(R.id.rkgk_speaker_send_content);
	}

	private void initData() {
		mTotalMsglist = new ArrayList<ChatMessage>();
		mShowMsglist = new ArrayList<ChatMessage>();

		// Expects a JSON object whose last_message array holds objects with nickname and msg; on a
		// parse error the exception is printed and the queue keeps the entries read before it.
		String lastMsgJson = getIntent().getExtras().getString("speakermsg");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(lastMsgJson);
			JSONArray mMsgsJSONArray = jsonObject
					.getJSONArray("last_message");
			for (int i = 0; i < mMsgsJSONArray.length(); i++) {
				JSONObject mMsgJSONObject = mMsgsJSONArray.getJSONObject(i);
				ChatMessage msg = new ChatMessage();
				msg.setNikeName(mMsgJSONObject
								.getString("nickname"));
				msg.setChatContent(mMsgJSONObject.getString("msg"));
				mTotalMsglist.add(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		speakerLeft.setText("剩余喇叭：" + DataCenter.getDataCenter().getSpeakerNum());

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuySpeakerDialog.getInstance().showBuySpeakerDialog(SpeakerActivity02.this);
			}
		});

		// 发送按钮
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Newlines are removed before validation, so "ab\ncd" is both sent and
				// length-checked as "abcd", four characters.
				String sendMsg = sendET.getText().toString().replace("\n", "");
				 
				// Checks run in this order: no speakers left, then empty text, then more than 20
				// characters; only the first failing check shows its toast.
				if(DataCenter.getDataCenter().getSpeakerNum() <= 0){
					ToastUtils.showToast("您的小喇叭不够了!", BiBiApplication.context);
				}else if(TextUtils.isEmpty(sendMsg)){
					ToastUtils.showToast("请输入要发送的信息！", BiBiApplication.context);
				}else if(sendMsg.length()>20){
					ToastUtils.showToast("输入的信息不能超过20个字", BiBiApplication.context);
				}else{
					BulletinModule.sendSpeakerMessage(sendMsg, new RestCallback<SpeakerMsgListResult>(){
							@Override
							public void onSuccess(SpeakerMsgListResult result) {
								ToastUtils.showToast("小喇叭信息发送成功", BiBiApplication.context);
								ArrayList<ChatMessage> tempList = new ArrayList<ChatMessage>(); 
								for(ChatMessageInfo info : result.getTrumpetMessageCopy()){
									ChatMessage msg = new ChatMessage();
									msg.setNikeName(info.getNickname());
									msg.setChatContent(info.getMsg());
									tempList.add(msg);
								}
								// Inserting at index 0 makes the returned messages the next ones
								// shown, in the order returned and ahead of older queued messages.
								mTotalMsglist.addAll(0,tempList);
								// Hides the tip that fillList shows after six blank ticks.
								if (mTotalMsglist.size() > 0) {
									msgtip.setVisibility(View.INVISIBLE);
								}
								sendET.setText("");
							}
							@Override
							public void onFailure(int restCode, Throwable throwable) {
								ToastUtils.showToast(throwable.getMessage(), BiBiApplication.context);
								sendET.setText("");
							}
						});
				}
			}
		});

		// 最外层布局 动态添加子控件,显示6个
		LinearLayout wrapLayout = new LinearLayout(this);
		// The outer window is five rows high, one less than the container, and is centered in the
		// receive layout, so at rest the sixth row falls outside it.
		android.widget.RelativeLayout.LayoutParams wrapLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, height
						* (mShowMsgCount - 1));
		// -1 is RelativeLayout.TRUE, which turns the centering rule on.
		wrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(wrapLayout, wrapLayoutParams);
		// 包裹布局，容纳所有消息行，整体平移完成动画
		layoutContainer = new LinearLayout(this);
		// Holds all six rows; the animation translates this one view rather than the individual
		// rows.
		android.widget.LinearLayout.LayoutParams layoutContainerParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT, height
						* mShowMsgCount);
		layoutContainer.setOrientation(LinearLayout.VERTICAL);
		wrapLayout.addView(layoutContainer, layoutContainerParams);
		// 借助6个线性布局， 每个布局包含4个子控件
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		// The icon is 80% of the row height, e.g. 48 px for a 60 px row.
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				(int) (height * 0.8f), (int) (height * 0.8f));
		imageViewParams.gravity = Gravity.CENTER_VERTICAL;
		for (int i = 0; i < mShowMsgCount; i++) {
			// 每条广播都需要动态添加四个子控件，分别为名称，冒号，图标（可见或不可见），内容
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setGravity(Gravity.CENTER_VERTICAL);
			viewLayout.setOrientation(LinearLayout.HORIZONTAL);
			// 名称
			TextView nickNameTV = new TextView(this);
			// The same four ids are reused in every row; fillData looks them up through each row
			// view, so it finds that row's own children.
			nickNameTV.setId(110001);
			nickNameTV.setTextColor(Color.rgb(0xfe, 0x46, 0xc7));
			// 一个冒号
			TextView colonTV = new TextView(this);
			colonTV.setId(110002);
			colonTV.setText(": ");
			// Colon and icon start hidden, and fillData shows them only for rows that have a
			// nickname.
			colonTV.setVisibility(View.INVISIBLE);
			colonTV.setTextColor(Color.rgb(0xfe, 0xe2, 0xb7));
			// 小图标
			ImageView iconIV = new ImageView(this);
			iconIV.setId(110003);
			iconIV.setVisibility(View.INVISIBLE);
			iconIV.setScaleType(ImageView.ScaleType.FIT_XY);
			iconIV.setImageResource(R.drawable.rkgk_speaker_recv_icon);
			// 内容
			TextView contentTV = new TextView(this);
			contentTV.setId(110004);
			contentTV.setTextColor(Color.rgb(0xfe, 0xe2, 0xb7));
			// Together with single-line mode, long content is cut off and ends in an ellipsis.
			contentTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			contentTV.setSingleLine();

			viewLayout.addView(nickNameTV, textViewParams);
			viewLayout.addView(colonTV, textViewParams);
			viewLayout.addView(iconIV, imageViewParams);
			viewLayout.addView(contentTV, textViewParams);

			layoutContainer.addView(viewLayout, viewParams);
		}
		// The first fill seeds six blank slots and puts the first queued message in the bottom
		// row, which is still outside the window.
		fillData(layoutContainer);
		// Must be set before playAnim, which does nothing while the flag is false.
		animStartFlag = true;
		playAnim();
	}

	private boolean animStartFlag;
	private ObjectAnimator reAnimator;

	public void playAnim() {
		if (animStartFlag) {
			animator = ObjectAnimator
					.ofFloat(layoutContainer, "translationY", -height);
			animator.setDuration(1000);
			// Each cycle lasts about 1.5 seconds: a 500 ms pause, then a 1000 ms slide.
			animator.setStartDelay(500);
			
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animation.cancel();
					// The data shifts one slot before the snap back, so each row now shows what
					// the row below it showed and the reset is not visible.
					fillData(layoutContainer);
					reLayout();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animator.start();
		}
	}

	protected void reLayout() {
		// A zero-length move back to translation 0; its end callback starts the next cycle, which
		// closes the loop of playAnim, fillData and reLayout.
		reAnimator = ObjectAnimator.ofFloat(layoutContainer, "translationY",
				0);
		reAnimator.setDuration(0);
		reAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animation.cancel();
				playAnim();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		reAnimator.start();
	}

	public void stopAnim() {
		// Clearing the flag ends the loop at the next playAnim call, even if an end callback from
		// the current cycle still runs.
		animStartFlag = false;
		if (animator != null) {
			animator.cancel();
		}
		if (reAnimator != null) {
			reAnimator.cancel();
		}
	}

	/**
	 * Requires currentLayout to hold mShowMsgCount rows built as in initData; each call first
	 * advances the slots by one through fillList.
	 */
	private void fillData(LinearLayout currentLayout) {
		fillList();
		for (int i = 0; i < mShowMsgCount; i++) {
			View view = currentLayout.getChildAt(i);
			TextView nickNameTV = (TextView) view.findViewById(110001);
			TextView contentTV = (TextView) view.findViewById(110004);
			// A slot with a nickname gets a leading space before its content and shows the colon
			// and icon; blank slots hide both, so the row looks empty.
			if (!TextUtils.isEmpty(mShowMsglist.get(i).getNikeName())) {
				nickNameTV.setText(mShowMsglist.get(i).getNikeName());
				contentTV.setText(" " + mShowMsglist.get(i).getChatContent());
				view.findViewById(110002).setVisibility(View.VISIBLE); // 冒号
				view.findViewById(110003).setVisibility(View.VISIBLE); // 小图标
			} else {
				nickNameTV.setText(mShowMsglist.get(i).getNikeName());
				contentTV.setText(mShowMsglist.get(i).getChatContent());
				view.findViewById(110002).setVisibility(View.INVISIBLE); // 冒号
				view.findViewById(110003).setVisibility(View.INVISIBLE); // 小图标
			}
		}
	}

	private void fillList() {
		ChatMessage chatMessage;
		// On the first call only, six blank messages are added, so the window starts empty and the
		// list can drop one slot and gain one on every tick.
		if (startFlag) {
			for (int i = 0; i < mShowMsgCount; i++) {
				chatMessage = new ChatMessage();
				chatMessage.setNikeName("");
				chatMessage.setChatContent("");
				mShowMsglist.add(chatMessage);
			}
			startFlag = false;
		}

		// Dropping the head and appending one entry keeps exactly mShowMsgCount slots.
		mShowMsglist.remove(0);
		if (mTotalMsglist.size() > 0) {
			// The queue is consumed front to back, and a real message resets the blank-tick count.
			chatMessage = mTotalMsglist.remove(0);
			index = 0;
		} else {
			chatMessage = new ChatMessage();
			chatMessage.setNikeName("");
			chatMessage.setChatContent("");
			index++;
		}
		
		mShowMsglist.add(chatMessage);
		
		// After six blank ticks in a row, for example with an empty queue since startup, every
		// slot is blank; the tip appears and the count starts over.
		if (index >= mShowMsgCount) {
			index = 0;
			mTotalMsglist.clear();
			msgtip.setVisibility(View.VISIBLE);
		}
		
	}

	
	public void testData() {
		ChatMessage chatMessage;
		for (int i = 0; i < 10; i++) {
			chatMessage = new ChatMessage();
			chatMessage.setNikeName(i + "昵称");
			chatMessage.setChatContent("我是内容" + i);
			mTotalMsglist.add(chatMessage);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the animation loop and unregisters from NotificationCenter, undoing what onCreate
		// and initData started.
		stopAnim();
		NotificationCenter.defaultCenter().deleteObserver(this);
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof NotificationItem){
			NotificationItem item = (NotificationItem) data;
			// Only speaker-count notifications are handled; other items and data that is not a
			// NotificationItem are ignored.
			if(item.getType() == NotificationItem.TYPE_SPEAKER_NUM){
				// 小喇叭数目改变
				updataUI();
			}
		}
	}
	
	private void updataUI() {
		if(speakerLeft != null){
			speakerLeft.setText("剩余喇叭：" + DataCenter.getDataCenter().getSpeakerNum());
		}
		// With no speakers left, the input is disabled and the buy button replaces the send
		// button; otherwise the reverse.
		if(DataCenter.getDataCenter().getSpeakerNum() <= 0){
			sendBtn.setVisibility(View.INVISIBLE);
			buyBtn.setVisibility(View.VISIBLE);
			sendET.setEnabled(false);
			sendET.setBackgroundResource(R.drawable.rkgk_speaker_sendmsg_bg_disable);
		}else{
			sendBtn.setVisibility(View.VISIBLE);
			buyBtn.setVisibility(View.INVISIBLE);
			sendET.setEnabled(true);
			sendET.setBackgroundResource(R.drawable.rkgk_speaker_sendmsg_bg_enable);
		}
	}
	
}
