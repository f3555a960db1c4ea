/*
 * Runs a scrolling board of broadcast speaker messages. Messages come from the launching intent's
 * JSON and from the user's own sends, queue in mTotalMsglist, and slide one at a time into a fixed
 * window of rows held in mShowMsglist. Each cycle, playAnim slides the row container up by one row
 * height. Its end listener then shifts the window through fillData and fillList, and reLayout
 * snaps the container back to zero, whose end listener calls playAnim again. The loop stops when
 * fillList finds the queue empty and clears animStartFlag, and a successful send restarts it. The
 * activity also observes NotificationCenter so the remaining-speaker label and the send/buy
 * controls follow DataCenter.
 */
package com.gallalia.gk.app.bulletin;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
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

/**
 * 小喇叭消息页面
 * 
 */
public class SpeakerActivity extends FatherFragmentActivity implements Observer{

	// 用于存储所有消息
	private ArrayList<ChatMessage> mTotalMsglist;
	// 用于存储显示在屏幕上的消息
	private ArrayList<ChatMessage> mShowMsglist;
	// 设置最大显示的消息数目
	private int mShowMsgCount = 6;
	// 当前页面容器
	private LinearLayout layoutContainer;
	// 每条消息所占的高度
	private int height = (int) (60 * radioY);
	// 动画是否启动标识位，用于控制动画的启动与关闭
	private boolean animStartFlag;
	
	/**
	 * animator slides the rows up one step and reAnimator resets the offset; both are replaced on
	 * every cycle and cancelled by stopAnim.
	 */
	private ObjectAnimator animator, reAnimator;

	private RelativeLayout layout;
	private TextView msgtip;
	private TextView speakerLeft;
	//购买小喇叭
	private ShaderButton buyBtn;
	private Button backBtn, sendBtn;
	private EditText sendET;
	//最后一条消息标识位
	private boolean lastFlag;
	private int index;
	/**
	 * Makes fillList seed mShowMsglist with mShowMsgCount blank entries on its first call only, so
	 * fillData has an entry to read for every row.
	 */
	private boolean startFlag = true;//用来标记填充初始数据标识位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_speaker_layout);
		NotificationCenter.defaultCenter().addObserver(this);
		initView();
		initData();
	}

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

	/**
	 * Order matters: the lists and mShowMsgCount must be set before the rows are built, and the
	 * rows must exist before fillData and playAnim run at the end.
	 */
	private void initData() {
		mTotalMsglist = new ArrayList<ChatMessage>();
		mShowMsglist = new ArrayList<ChatMessage>();
		/*
		 * 根据手机的方向控制显示消息的条数
		 */
    	if(mOrientation == LinearLayout.VERTICAL){
    		// The vertical orientation gets 11 rows and any other keeps the default 6; this count
    		// sizes both the wrap layout and the container below.
    		mShowMsgCount = 11;
    	}
    	/*
    	 * 服务端传递的消息传递进来
    	 */
    	String lastMsgJson = getIntent().getExtras().getString("speakermsg");
    	System.out.println("///////lastMsgJson///////:  " + lastMsgJson);
    	JSONObject jsonObject;
		try {
			// Expects an object with a last_message array whose items carry nickname and msg; on a
			// JSONException the items parsed so far stay queued and the tip below reflects only
			// those.
			jsonObject = new JSONObject(lastMsgJson);
	    	JSONArray mMsgsJSONArray = jsonObject.getJSONArray("last_message");
	    	for (int i = 0; i < mMsgsJSONArray.length(); i++) {
	        	JSONObject mMsgJSONObject = mMsgsJSONArray.getJSONObject(i);
	        	ChatMessage msg = new ChatMessage();
	        	msg.setNikeName(mMsgJSONObject.getString("nickname"));
	        	msg.setChatContent(mMsgJSONObject.getString("msg"));
	        	mTotalMsglist.add(msg);
	        }
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	if(mTotalMsglist.size() > 0){
    		msgtip.setVisibility(View.INVISIBLE);
    	}else{
    		msgtip.setVisibility(View.VISIBLE);
    	}
    	/*
    	 * 更新UI
    	 */
    	updataUI();
    	
    	/*
    	 * 返回按钮的监听
    	 */
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*
		 * 购买按钮的监听
		 */
		buyBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BuySpeakerDialog.getInstance().showBuySpeakerDialog(SpeakerActivity.this);
			}
		});
		/*
		 * 发送按钮的监听
		 */
		sendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Newlines are stripped before the checks, so the 20-character limit counts only
				// what remains; the checks run in order: speakers left, then non-empty, then
				// length.
				String sendMsg = sendET.getText().toString().replace("\n", "");
				if(DataCenter.getDataCenter().getSpeakerNum() <= 0){
					ToastUtils.showToast("您的小喇叭不够了!", BiBiApplication.context);
				}else{
					if(TextUtils.isEmpty(sendMsg)){
						ToastUtils.showToast("请输入要发送的信息！", BiBiApplication.context);
					}else if(sendMsg.length() > 20){
						ToastUtils.showToast("输入的信息不能超过20个字", BiBiApplication.context);
					}else{
						// On success the returned messages are put at the front of the queue, so
						// they show before older queued ones.
						BulletinModule.sendSpeakerMessage(sendMsg, new RestCallback<SpeakerMsgListResult>() {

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
								mTotalMsglist.addAll(0, tempList);
								// When the loop has stopped, the window is advanced by hand. Its
								// last entry, the blank appended when fillList stopped, is
								// replaced by the first queued message, which lands in the hidden
								// bottom row. The rows are redrawn without fillList, because
								// animStartFlag is still false, and then the loop restarts with
								// lastFlag cleared.
								if(!animStartFlag){
									mShowMsglist.remove(mShowMsglist.size() - 1);
									ChatMessage chatMessage = mTotalMsglist.remove(0);
									mShowMsglist.add(chatMessage);
									fillData(layoutContainer);
									animStartFlag = true;
									lastFlag = false;
									playAnim();
								}
								if(!tempList.isEmpty()){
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
			}
		});
		//外层包裹布局，高度比容器少一行
		LinearLayout wrapLayout = new LinearLayout(this);
		// The wrap is one row shorter than the container, so the container's last row sits below
		// the visible area and each upward slide of one row height reveals it; with 6 rows, 5 are
		// visible at rest.
		RelativeLayout.LayoutParams wrapLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height * (mShowMsgCount - 1));
		wrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(wrapLayout, wrapLayoutParams);
		//初始化容器布局，存放每条消息的View
		layoutContainer = new LinearLayout(this);
		LinearLayout.LayoutParams layoutContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * mShowMsgCount);
		layoutContainer.setOrientation(LinearLayout.VERTICAL);
		wrapLayout.addView(layoutContainer, layoutContainerParams);
		/**
		 * 以下代码是动态添加UI
		 */
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
		// The icon is 80% of the row height and is centered vertically in the row.
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams((int)(height * 0.8f), (int)(height * 0.8f));
		LinearLayout viewLayout = null;
		TextView textView = null;
		ImageView imageView = null;
		imageViewParams.gravity = Gravity.CENTER_VERTICAL;
		for(int i = 0; i < mShowMsgCount; i++){
			viewLayout = new LinearLayout(this);
			viewLayout.setGravity(Gravity.CENTER_VERTICAL);
			viewLayout.setOrientation(LinearLayout.HORIZONTAL);
			//添加昵称
			textView = new TextView(this);
			// The fixed ids 110001 to 110004 (nickname, colon, icon, content) repeat in every row;
			// fillData finds each view by calling findViewById on that row.
			textView.setId(110001);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			//设置昵称颜色
			textView.setTextColor(Color.rgb(0xfe, 0x46, 0xc7));
			viewLayout.addView(textView, textViewParams);
			//添加冒号
			textView = new TextView(this);
			textView.setId(110002);
			textView.setText(": ");
			// The colon and icon start hidden, and fillData shows them only for rows whose
			// nickname is non-empty.
			textView.setVisibility(View.INVISIBLE);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			//设置颜色
			textView.setTextColor(Color.rgb(0xfe, 0xe2, 0xb7));
			viewLayout.addView(textView, textViewParams);
			//添加图标
			imageView = new ImageView(this);
			imageView.setId(110003);
			imageView.setVisibility(View.INVISIBLE);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.rkgk_speaker_recv_icon);
			viewLayout.addView(imageView, imageViewParams);
			//添加内容
			textView = new TextView(this);
			textView.setId(110004);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			//设置颜色
			textView.setTextColor(Color.rgb(0xfe, 0xe2, 0xb7));
			//设置单行，超出隐藏
			textView.setEllipsize(TruncateAt.valueOf("END"));
			textView.setSingleLine();
			viewLayout.addView(textView, textViewParams);
			//将内部布局添加到容器布局中
			layoutContainer.addView(viewLayout, viewParams);
		}
		//动画启动标识位
		animStartFlag = true;
		// The first fillData call seeds the blank window and pulls in the first queued message,
		// then playAnim starts the loop; with an empty queue, fillList instead appends a blank and
		// clears animStartFlag, so playAnim does nothing.
		lastFlag = false;
		fillData(layoutContainer);
		playAnim();
	}

	/**
	 * 启动动画
	 */
	public void playAnim() {
		// Does nothing when animStartFlag is false, which is how fillList and stopAnim end the
		// loop.
		if(animStartFlag){
			// Slides the container up by exactly one row height after a 500 ms delay, over 1000
			// ms, so each message takes 1.5 s to advance one row.
			animator = ObjectAnimator.ofFloat(layoutContainer, "translationY", - height);
			animator.setDuration(1000);
			animator.setStartDelay(500);//动画延时时间
			animator.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					animation.cancel();
					// The data is shifted before the offset is reset. When the container snaps
					// back to 0, each row then shows what the row below it showed, so the screen
					// looks unchanged.
					fillData(layoutContainer);
					reLayout();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			animator.start();
		}
	}

	/**
	 * 归位布局
	 */
	protected void reLayout() {
		reAnimator = ObjectAnimator.ofFloat(layoutContainer, "translationY", 0);
		// Zero duration makes the reset immediate; its end listener continues the loop by calling
		// playAnim, which checks animStartFlag again.
		reAnimator.setDuration(0);
		reAnimator.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				animation.cancel();
				playAnim();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		reAnimator.start();
	}

	/**
	 * 关闭动画
	 */
	public void stopAnim() {
		// Clearing the flag first turns playAnim into a no-op, so a listener that fires as the
		// animators are cancelled does not begin another cycle.
		animStartFlag = false;
		if(animator != null){
			animator.cancel();
		}
		if(reAnimator != null){
			reAnimator.cancel();
		}
	}
	
	/**
	 * 填充数据
	 */
	private void fillData(LinearLayout currentLayout){
		// The window is shifted only while the loop runs; with animStartFlag false, the rows are
		// only redrawn from the current mShowMsglist, which the send handler relies on.
		if(animStartFlag){
			fillList();
		}
		for(int i = 0; i < mShowMsgCount; i++){
			View view = currentLayout.getChildAt(i);
			TextView nickNameTV = (TextView) view.findViewById(110001);
			TextView contentTV = (TextView) view.findViewById(110004);
			//设置昵称内容
			if(!TextUtils.isEmpty(mShowMsglist.get(i).getNikeName())){
				// A named message gets a space before its content and shows the colon and icon;
				// blank filler entries leave both hidden.
				nickNameTV.setText(mShowMsglist.get(i).getNikeName());
				contentTV.setText(" " +  mShowMsglist.get(i).getChatContent());
				view.findViewById(110002).setVisibility(View.VISIBLE);
				view.findViewById(110003).setVisibility(View.VISIBLE);
			}else{
				nickNameTV.setText(mShowMsglist.get(i).getNikeName());
				contentTV.setText(mShowMsglist.get(i).getChatContent());
				view.findViewById(110002).setVisibility(View.INVISIBLE);
				view.findViewById(110003).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 将消息存入显示列表
	 * 
	 */
	private void fillList() {
		// Trace with 6 rows and queue [a, b]: the first call gives [-, -, -, -, -, a], the next
		// [-, -, -, -, a, b], and the next, with the queue empty, [-, -, -, a, b, -], setting
		// lastFlag and clearing animStartFlag to stop the loop.
		if(startFlag){
			for(int i = 0; i < mShowMsgCount; i++){
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setNikeName("");
				chatMessage.setChatContent("");
				mShowMsglist.add(chatMessage);
			}
			startFlag = false;
		}
		
		// Each call moves one queued message onto the end of the window and drops the top entry,
		// keeping the window size fixed.
		if(mTotalMsglist.size() > 0){
			lastFlag = false;
			//将消息列表中第一条消息添加到显示列表的最后面
			ChatMessage chatMessage = mTotalMsglist.remove(0);
			mShowMsglist.add(chatMessage);
			//移除显示列表中第一个元素
			mShowMsglist.remove(0);
		}else if(!lastFlag){
			// lastFlag limits a drained queue to one trailing blank; it is cleared again when a
			// message arrives.
			lastFlag = true;
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setNikeName("");
			chatMessage.setChatContent("");
			mShowMsglist.add(chatMessage);
			//移除显示列表中第一个元素
			mShowMsglist.remove(0);
			animStartFlag = false;
		}
	}
	
	/**
	 * 测试数据
	 */
	public void testData(){
		for(int i = 0; i < 2; i++){
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setNikeName(i + "昵称");
			chatMessage.setChatContent("我是内容" + i);
			mTotalMsglist.add(chatMessage);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the animators and removes this observer, undoing the registration made in
		// onCreate.
		stopAnim();
		NotificationCenter.defaultCenter().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only speaker-count notifications are handled; they refresh the count label and controls
		// from DataCenter.
		if(data instanceof NotificationItem){
			NotificationItem item = (NotificationItem) data;
			if(item.getType() == NotificationItem.TYPE_SPEAKER_NUM){
				updataUI();
			}
		}
	}
	
	private void updataUI(){
		/*
    	 * 更新小喇叭数目
    	 */
    	if(speakerLeft != null){
    		speakerLeft.setText("剩余喇叭：" + DataCenter.getDataCenter().getSpeakerNum());
    	}
    	
    	/*
    	 * 根据小喇叭数目，控制'购买'、'发送'按钮的状态
    	 */
    	if(DataCenter.getDataCenter().getSpeakerNum() <= 0){
    		// With no speakers left, the buy button replaces the send button and the input is
    		// disabled; the send handler also checks the count before sending.
    		sendBtn.setVisibility(View.INVISIBLE);
    		buyBtn.setVisibility(View.VISIBLE);
    		sendET.setEnabled(false);
    		sendET.setBackgroundResource(R.drawable.rkgk_speaker_sendmsg_bg_disable);
    	}else {
    		sendBtn.setVisibility(View.VISIBLE);
    		buyBtn.setVisibility(View.INVISIBLE);
    		sendET.setEnabled(true);
    		sendET.setBackgroundResource(R.drawable.rkgk_speaker_sendmsg_bg_enable);
    	}
	}

}
