/*
 * Builds a scratch-card lottery screen in code from a JSON payload: a remaining-ticket count, two
 * currency amounts, a scratch area, and a panel of other players' prizes that scrolls up one row
 * at a time. setContent must run first. It parses the payload, splits draw_log into shown rows and
 * a waiting queue, and calls initLayout, which places every child by scaled margins and tags the
 * views that are looked up later with fixed ids. refreshData appends new log entries through
 * updateMsgList, and refreshView rewrites the counters and resets the scratch area from the parsed
 * fields. winPrize lays a full-screen overlay on top that one tap removes. The scroll loop
 * alternates playAnim and reLayout, each starting the other when it ends, until stopAnim clears
 * animStartFlag.
 */
package com.gallalia.gk.app.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.defanimation.AnimationScaleView;
import com.gallalia.gk.model.scratch.ScratchMessage;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.RadianceView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchView extends FrameLayout{
	/**
	 * Added to landscape x positions in initLayout, in unscaled layout units that getNewRLLP later
	 * multiplies by the screen ratios; mOffsetY is added to most portrait y positions the same
	 * way.
	 */
	private int mOffsetX=230;
	private int mOffsetY=-100;
	/**
	 * Number of log rows that each scroll step rebinds; the shown list holds one more than this.
	 * It is 12 in landscape, and setContent lowers it to 7 for portrait.
	 */
	private int mShowMsgCount=12;
	String mInstruction;//说明
	String mLotteryDesc;
	/**
	 * True only when the last parsed payload had a win_prize key; it selects which cover value the
	 * scratch area gets.
	 */
	boolean mHasLottery;
	boolean mIsWin;
	/**
	 * Set by winPrize and cleared by refreshView; nothing in this class reads it.
	 */
	boolean mScratchOver;
	int mLotteryLeft;//刮奖次数，剩余的彩票数
	private int mLotteryBcion;
	private int mLotteryIngot;
	/**
	 * Pixel height of one log row, 40 layout units scaled by radioY.
	 */
	private int height;
	/**
	 * Log panel width: 400 units scaled by radioX, or 560 in portrait. subString compares text
	 * width against it, so it must be final before names are truncated.
	 */
	private int width;
	private ValueAnimator animator;
	private ObjectAnimator reAnimator;
	private LinearLayout msgLayout;
	/**
	 * Every log entry received, in order. After setContent it is only appended to, so once it is
	 * non-empty it stays non-empty, and that ends reProcessList's recursion.
	 */
	private ArrayList<ScratchMessage> mTotalMsglist;
	/**
	 * Queue of entries waiting to scroll in; each step moves its head into the shown list.
	 */
	private ArrayList<ScratchMessage> mNewMsglist;
	/**
	 * Entries bound to rows, at most mShowMsgCount+1 of them; index i feeds row i.
	 */
	private ArrayList<ScratchMessage> mShowMsglist;
	private int index;
	/**
	 * Paint of a 12sp single-line TextView matching the log rows, used only to measure text for
	 * truncation.
	 */
	private TextPaint paint;
	/**
	 * Gate for the scroll loop: playAnim does nothing while it is false, which is how stopAnim
	 * ends the cycle.
	 */
	private boolean animStartFlag;
	private boolean isPortrait;
	
	/**
	 * Must be true, together with mIsWin, for winPrize to build its overlay.
	 */
	boolean isShowWinAnimation;
	
	/**
	 * Row height and panel width are fixed here from the static screen ratios; no content exists
	 * until setContent runs.
	 */
	public ScratchView(Context context) {
		super(context);
		height = (int) (40*FatherFragmentActivity.radioY);
		width= (int) (400*FatherFragmentActivity.radioX);
		init(context);
	}
	
	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		height = (int) (40*FatherFragmentActivity.radioY);
		width= (int) (400*FatherFragmentActivity.radioX);
		init(context);
	}
	
	public ScratchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		height = (int) (40*FatherFragmentActivity.radioY);
		width= (int) (400*FatherFragmentActivity.radioX);
		init(context);
	}
	
	/**
	 * The TextView is never added to the layout. Only its paint is kept, so measurements use the
	 * same 12sp size as the rows.
	 */
	private void init(Context context) {
		TextView viewName = new TextView(context);
		viewName.setSingleLine();
		viewName.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		viewName.setTextColor(Color.BLACK);
		paint = viewName.getPaint();    
	}
	
	/**
	 * Call this before any other public method: it creates the lists and every child that
	 * refreshView, winPrize and refreshMsgView look up by id. getString and getInt throw
	 * JSONException when a key is missing, and then no layout is built; win_prize is the only
	 * optional key.
	 */
	public void setContent(String content, boolean isPortrait) throws JSONException {
		this.isPortrait = isPortrait;
		// The portrait values are set before parsing because subString reads width while the log
		// entries below are truncated.
		if(isPortrait) {
			mShowMsgCount=7;
			width = (int) (560*FatherFragmentActivity.radioX);
		}
		JSONObject json = new JSONObject(content);
		mInstruction = json.getString("activity_help");
		mLotteryDesc = json.getString("award_desc");
		mLotteryLeft = json.getInt("lottery_left");
		mLotteryBcion = json.getInt("bcoin");
		mLotteryIngot = json.getInt("gold");
		XLog.i("msg", "-------mLotteryDesc-----: "+mLotteryDesc);
		if (json.has("win_prize")) {
			mIsWin = json.getBoolean("win_prize");
			mHasLottery = true;
		}else{
			mHasLottery = false;
		}
			
		mTotalMsglist = new ArrayList<ScratchMessage>();
		mNewMsglist = new ArrayList<ScratchMessage>();
		mShowMsglist = new ArrayList<ScratchMessage>();
		JSONArray mMsgsJSONArray = json.getJSONArray("draw_log");
	    for(int i=0; i<mMsgsJSONArray.length(); i++){  
	    	// Each draw_log entry is itself an array with the name at index 0 and the message at
	    	// index 1; both are truncated before they are stored.
	    	JSONArray mMsgJSONArray = mMsgsJSONArray.getJSONArray(i);
	    	ScratchMessage  msg = new ScratchMessage();
	    	msg.setName(subString(mMsgJSONArray.getString(0)));
	    	msg.setMessage(subString(mMsgJSONArray.getString(1)));
	    	mTotalMsglist.add(msg);
	    	
	    	// The test is <=, so mShowMsgCount+1 entries go to the shown list. For example, 20
	    	// landscape entries give 13 shown and 7 queued.
	    	if(i<=mShowMsgCount){
	    		mShowMsglist.add(msg);
	    	}else {
	    		mNewMsglist.add(msg);
	    	}
	    }
		initLayout(getContext());
	}
	
	/**
	 * Each getNewRLLP call turns unscaled x/y values into left/top margins inside this
	 * FrameLayout. The ids set here are how later methods find the count, currency, scratch-area
	 * and log-panel views.
	 */
	private void initLayout(final Context context) {
		//颜色
		int colorRed = Color.parseColor("#DB2440");
		int colorYellow = Color.parseColor("#FFD249");
		//背景色
		setBackgroundColor(colorRed);

		//返回
		TextView backTv = new TextView(context);
		backTv.setId(10001);
		backTv.setText(Html.fromHtml("<u>返回</u>"));
		backTv.setPadding(20,10,20,10);
		backTv.setTextColor(colorYellow);
		if(isPortrait) {
			addView(backTv,getNewRLLP(20,10));
		}else {
			addView(backTv,getNewRLLP(30,15));
		}
		//活动说明
		TextView descTv = new TextView(context);
		descTv.setId(10002);
		descTv.setText(Html.fromHtml("<u>活动说明</u>"));
		descTv.setTextColor(colorYellow);
		descTv.setPadding(20, 10, 20, 10);
		descTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		if(isPortrait) {
			addView(descTv, getNewRLLP(460,mOffsetY+880));
		}else {
			addView(descTv, getNewRLLP(mOffsetX+793, 606));
		}
		descTv.setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				// Assumes the view's context is a FragmentActivity. The dialog shows mInstruction
				// as it is at click time, so a later refreshData changes what it shows.
				FragmentManager fmr = ((FragmentActivity)context ).getSupportFragmentManager();
				FragmentTransaction ft = fmr.beginTransaction();
				ScratchRuleFragment.newInstance(mInstruction).show(ft, "rule");
			}
		});
		//再来一次
			TextView againTv = new TextView(context);
			againTv.setId(10003);
			againTv.setText(Html.fromHtml("<u>再来一次</u>"));
			againTv.setPadding(20, 10, 20, 10);
			againTv.setTextColor(colorYellow);
			againTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			if(isPortrait) {
				addView(againTv,getNewRLLP(220, mOffsetY+880));
			}else {
				addView(againTv,getNewRLLP(mOffsetX+518, 606));
			}
		
		//标题
		TextView titleTv = new TextView(context);
		titleTv.setId(10004);
		titleTv.setText("刮奖区");
		titleTv.setTextColor(colorYellow);
		GKTools.setShadow(titleTv);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
		if (isPortrait) {
			addView(titleTv,getNewRLLP(260,mOffsetY+520));
		}else {
			addView(titleTv,getNewRLLP(550+mOffsetX,300));
		}
	
		//剩余彩票
		LinearLayout countLayout = new LinearLayout(context);
		TextView countLeftTv = new TextView(context);
		countLeftTv.setId(10006);
		countLeftTv.setText("剩余");
		countLeftTv.setTextColor(Color.WHITE);
		countLeftTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		countLayout.addView(countLeftTv);
		TextView countTv = new TextView(context);
		countTv.setId(10007);
		countTv.setText(String.valueOf(mLotteryLeft));
		countTv.setTextColor(colorYellow);
		countTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		countLayout.addView(countTv);
		TextView countRightTv = new TextView(context);
		countRightTv.setId(10008);
		countRightTv.setText("张");
		countRightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		countRightTv.setTextColor(Color.WHITE);
		countLayout.addView(countRightTv);

		countLayout.setPadding(0, 10, 0, 10);
		if (isPortrait) {
			addView(countLayout,getNewRLLP(30,mOffsetY+880));
		}else {
			addView(countLayout,getNewRLLP(310+mOffsetX, 606));
		}

		//刮奖区背景
		ImageView areaBgIv = new ImageView(context);
		areaBgIv.setId(10009);
		// The bitmap is scaled by scaleRadio, the same factor getNewRLLP applies to the 672x175
		// box it is placed in.
		Bitmap areaBgBitmap=AppUtils.getScaledBitmap(context, GKTools.getBitmap(context),FatherFragmentActivity.scaleRadio);
		areaBgIv.setImageBitmap(areaBgBitmap);
		if (isPortrait) {
			addView(areaBgIv,getNewRLLP(20,mOffsetY+680,672,175));
		}else {
			addView(areaBgIv,getNewRLLP(315+mOffsetX, 426,672,175));
		}

		//刮奖区
		ScratchTextView areaIv = new ScratchTextView(context);
		areaIv.setId(10010);
		areaIv.setBackgroundColor(Color.WHITE);
		areaIv.setGravity(Gravity.CENTER);


		areaIv.setTextColor(Color.BLACK);
		areaIv.setText(Html.fromHtml(mLotteryDesc));
		// Passed again by refreshView after init(), so the scratch view always holds a reference
		// back to this view.
		areaIv.setParent(this);
		if (isPortrait) {
			addView(areaIv,getNewRLLP(35,mOffsetY+696,642,140));
		}else {
			addView(areaIv,getNewRLLP(330+mOffsetX,442,642,140));
		}
		// The two cover values differ only in the top byte, 0xFF versus 0x00; the zero high byte
		// is used when the payload had no win_prize key.
		if (mHasLottery) {
			areaIv.beginRubbler(0xFFCECECE,25,1f);
		}else
			areaIv.beginRubbler(0xCECECE,25,1f);
		//酷币
		LinearLayout bcionLayout = new LinearLayout(context);
		TextView bcionTv = new TextView(context);
		bcionTv.setId(10011);
		bcionTv.setText("酷币：");
		bcionTv.setTextColor(Color.WHITE);
		GKTools.setShadow(bcionTv);
		bcionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		bcionLayout.addView(bcionTv);
		TextView bcionNumTv = new TextView(context);
		bcionNumTv.setId(10012);
		// int2GoldString formats the stored amount. winPrize later writes raw decimal strings into
		// these same views.
		bcionNumTv.setText(GKTools.int2GoldString(mLotteryBcion));
		bcionNumTv.setTextColor(colorYellow);
		bcionNumTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		bcionLayout.addView(bcionNumTv);
		if (isPortrait) {
			addView(bcionLayout,getNewRLLP(90,mOffsetY+600));
		}else {
			addView(bcionLayout,getNewRLLP(380+mOffsetX,365));
		}
		//ingot
		LinearLayout ingotLayout = new LinearLayout(context);
		TextView ingotTV = new TextView(context);
		ingotTV.setId(10013);
		ingotTV.setText("蓝钻：");
		ingotTV.setTextColor(Color.WHITE);
		GKTools.setShadow(ingotTV);
		ingotTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		ingotLayout.addView(ingotTV);
		TextView ingotNumTV = new TextView(context);
		ingotNumTV.setId(10014);
		ingotNumTV.setText(GKTools.int2GoldString(mLotteryIngot));
		ingotNumTV.setTextColor(colorYellow);
		ingotNumTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		ingotLayout.addView(ingotNumTV);

		if (isPortrait) {
			addView(ingotLayout,getNewRLLP(390,mOffsetY+600));
		}else {
			addView(ingotLayout,getNewRLLP(680+mOffsetX,365));
		}

		//其他玩家信息
		//最左侧的部分
		final LinearLayout leftLayout = new LinearLayout(context);
		// Id 110003 lets refreshMsgView find this panel again and rebuild its content.
		leftLayout.setId(110003);
		leftLayout.setBackgroundResource(R.drawable.rkgk_scratch_yellow_bg);
		leftLayout.setOrientation(LinearLayout.VERTICAL);

		final TextView msgTitle = new TextView(context);
		msgTitle.setText("其他玩家已获得：");
		msgTitle.setTextColor(Color.BLACK);
		msgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,20	);
		msgTitle.getPaint().setFakeBoldText(true);

		leftLayout.addView(msgTitle);

		android.widget.LinearLayout.LayoutParams viewParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

		msgLayout =new LinearLayout(context);

		for(int i=0;i<mShowMsglist.size();i++) {
			LinearLayout viewLayout=new LinearLayout(context);
			// Zero width with weight 1 splits each row evenly between name and message.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, height);
			params.weight=1;
			params.leftMargin = (int) (24*FatherFragmentActivity.radioX);
			TextView viewName = new TextView(context);
			// Every row reuses ids 110001 and 110002. fillData searches one row at a time, so the
			// duplicates across rows do not clash.
			viewName.setId(110001);
			viewName.setSingleLine();
			viewName.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			viewName.setText(mShowMsglist.get(i).getName());
			viewName.setTextColor(Color.BLACK);
			TextView viewMessage = new TextView(context);
			viewMessage.setId(110002);
			viewMessage.setSingleLine();
			viewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			viewMessage.setText(mShowMsglist.get(i).getMessage());
			viewMessage.setTextColor(Color.BLACK);
			viewLayout.addView(viewName,params);
			viewLayout.addView(viewMessage,params);
			msgLayout.addView(viewLayout,viewParams);
		}
		msgLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout wrapperLayout =new LinearLayout(context);
		wrapperLayout.setOrientation(LinearLayout.VERTICAL);
		// msgLayout gets mShowMsgCount row heights, and the wrapper slot below gets one fewer. The
		// visible panel is therefore shorter than the list it holds, which leaves a row to bring
		// into view when msgLayout moves up by height.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height*mShowMsgCount);
		wrapperLayout.addView(msgLayout,params);
		LinearLayout.LayoutParams wrapParams =new 
				LinearLayout.LayoutParams(width, height*(mShowMsgCount-1));
		wrapParams.topMargin = (int) (20*FatherFragmentActivity.radioY);
		wrapParams.bottomMargin = (int) (20*FatherFragmentActivity.radioY);
		leftLayout.addView(wrapperLayout,wrapParams);
		
		// startAnim runs in both branches and starts the loop only if the shown list is full.
		if(isPortrait) {
			addView(leftLayout, getNewRLLP(80, 900));
			startAnim();
		}else {
			addView(leftLayout, getNewRLLP(80, 100));
			startAnim();
		}
		
	}
	
	/**
	 * Keeps text whose measured width is at most 80% of half the panel width; width/2 is integer
	 * division. Wider text longer than 6 characters becomes its first 6 characters plus "...".
	 * Example: width 400 gives a limit of 200*0.8 = 160 px, so a 10-character name measuring 180
	 * px is cut to 6 characters. Text of 6 characters or fewer is returned unchanged however wide
	 * it is.
	 */
	public String subString(String text) {
		String tempStr = text;
		float twidth =paint.measureText(tempStr);
		if(twidth >width/2*0.8f&&text.length()>6) {
			tempStr = text.substring(0, 6)+ "...";
		}
		return tempStr;
	}
	
	/**
	 * Shows the fields last parsed by setContent or refreshData. It needs initLayout to have added
	 * the views with ids 10007, 10012, 10014 and 10010; otherwise findViewById returns null.
	 */
	public void refreshView() {
		mScratchOver = false;
		TextView countTv = (TextView)(this.findViewById(10007));
		countTv.setText(String.valueOf(mLotteryLeft));
		TextView bcionNumTv = (TextView)(this.findViewById(10012));
		bcionNumTv.setText(GKTools.int2GoldString(mLotteryBcion));	
		TextView ingotNumTV = (TextView)(this.findViewById(10014));
		ingotNumTV.setText(GKTools.int2GoldString(mLotteryIngot));	
		ScratchTextView areaIv = (ScratchTextView)(this.findViewById(10010));
		// The scratch view is re-initialised and then reconfigured in the same order initLayout
		// used, ending with the cover chosen by mHasLottery.
		areaIv.init();	
		areaIv.setBackgroundColor(Color.WHITE);
		areaIv.setGravity(Gravity.CENTER);
		areaIv.setTextColor(Color.BLACK);
		areaIv.setText(Html.fromHtml( mLotteryDesc));
		areaIv.setParent(this);
		areaIv.postInvalidate();
		if (mHasLottery) {
			areaIv.beginRubbler(0xFFCECECE,25,1f);
		}else
			areaIv.beginRubbler(0xCECECE,25,1f);
	}
	
	/**
	 * Updates the parsed fields but no views; refreshView is what shows the new counters.
	 * isPortrait, mShowMsgCount and width keep their setContent values. Every draw_log entry is
	 * appended to the existing log, so an entry received twice is stored twice.
	 */
	public void refreshData(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		mInstruction = json.getString("activity_help");
		mLotteryDesc = json.getString("award_desc");
		mLotteryLeft = json.getInt("lottery_left");
		mLotteryBcion = json.getInt("bcoin");
		mLotteryIngot = json.getInt("gold");
		if (json.has("win_prize")) {
			mIsWin = json.getBoolean("win_prize");
			mHasLottery = true;
		}else{
			mHasLottery = false;
		}
		ArrayList<ScratchMessage> mMsglist =	new ArrayList<ScratchMessage>();
		JSONArray mMsgsJSONArray = json.getJSONArray("draw_log");
	    for(int i=0; i<mMsgsJSONArray.length(); i++){  
	    	JSONArray mMsgJSONArray = mMsgsJSONArray.getJSONArray(i);
	    	ScratchMessage  msg = new ScratchMessage();
	    	msg.setName(subString(mMsgJSONArray.getString(0)));
	    	msg.setMessage(subString(mMsgJSONArray.getString(1)));
	    	mMsglist.add(msg);	    	
	    }
	    updateMsgList(mMsglist);
	}
	
	/**
	 * Builds wrap-content params anchored top-left by margins, with x scaled by radioX and y by
	 * radioY. Example: x 80 with radioX 1.5 gives a 120 px left margin.
	 */
	private LayoutParams getNewRLLP(int x,int y){
		LayoutParams fllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		fllp.leftMargin = (int)(x*FatherFragmentActivity.radioX);
		fllp.topMargin = (int)(y*FatherFragmentActivity.radioY);
		fllp.gravity = Gravity.LEFT|Gravity.TOP;
		return fllp;
	}
	
	/**
	 * Sizes scale by scaleRadio rather than the per-axis ratios used for the margins. WRAP_CONTENT
	 * and MATCH_PARENT are negative sentinels and pass through unscaled. Example: w 672 with
	 * scaleRadio 0.5 gives 336 px.
	 */
	private LayoutParams getNewRLLP(int x,int y,int w,int h){
		if (w != LayoutParams.WRAP_CONTENT&&w != LayoutParams.MATCH_PARENT) {
			w = (int) (w*FatherFragmentActivity.scaleRadio);
		}
		if (h != LayoutParams.WRAP_CONTENT&&h != LayoutParams.MATCH_PARENT) {
			h = (int) (h*FatherFragmentActivity.scaleRadio);
		}
		LayoutParams fllp = new LayoutParams(w, h);
		fllp.gravity = Gravity.LEFT|Gravity.TOP;
		fllp.leftMargin =(int) (x*FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y*FatherFragmentActivity.radioY);
		return fllp;
	}
	
	/**
	 * The counters come from the arguments as plain decimal strings and leave the parsed fields
	 * unchanged, so a later refreshView puts the field values back. The overlay is built only when
	 * the last payload had win_prize true and isShowWinAnimation is set.
	 */
	public void winPrize(String title, int bcoin, int ignot, int lotteryLeft) {
		this.mScratchOver = true;
		((TextView)this.findViewById(10012)).setText(""+bcoin);
		((TextView)this.findViewById(10014)).setText(""+ignot);
		((TextView)this.findViewById(10007)).setText(""+lotteryLeft);
		if(mIsWin&&this.isShowWinAnimation){
			// The sound is posted to play one second after the overlay is built.
			getHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((BiBiApplication)BiBiApplication.getBiBiApplicationContext()).soundPlayer.playSound("Scratch");
				}
			}, 1000);
            // Children are added in drawing order: dim layer, two glow views, looping animation,
            // title, close hint, rain, and the click catcher last, so it sits above all of them.
            final View view=new View(this.getContext());
            view.setId(20001);
            view.setBackgroundColor(0xAA000000);
            LayoutParams fllp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            this.addView(view,fllp);
            final RadianceView bgLightIv1 = new RadianceView(this.getContext());
            
            // The first glow is 400x400 raw pixels and is never started rolling. The second is
            // 200dp from the display density and rotates from 0 to -360 over 10 seconds.
            fllp = new LayoutParams(400,400);
            fllp.gravity = Gravity.CENTER;
            this.addView(bgLightIv1,fllp);
            final RadianceView bgLightIv2 = new RadianceView(this.getContext());
            bgLightIv2.startRolling(0, -360, 10000, new LinearInterpolator());
            fllp = new LayoutParams((int)(200.0f*this.getContext().getResources().getDisplayMetrics().density),(int)(200.0f*this.getContext().getResources().getDisplayMetrics().density));
            fllp.gravity = Gravity.CENTER;
            this.addView(bgLightIv2,fllp);
            final AnimationScaleView AnimationScaleView1 = new AnimationScaleView(this.getContext(), 0, 0, 0, "animation/guaguale/guaguale.anu");
            AnimationScaleView1.setLoop(-1);
            if (isPortrait) {
            	addView(AnimationScaleView1,getNewRLLP(240, 420));
            }else {
            	addView(AnimationScaleView1, getNewRLLP(410, 100));
            }
            
            int colorYellow = Color.parseColor("#FFD249");
            final TextView titleTv = new TextView(this.getContext());
            titleTv.setText(title);
            titleTv.setTextColor(colorYellow);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            if(isPortrait) {
            	fllp = getNewRLLP(0, 300);
            }else {
            	fllp = getNewRLLP(0, 100);
            }
            // Replacing the gravity keeps only horizontal centring, so the top margin from
            // getNewRLLP sets the vertical position.
            fllp.gravity = Gravity.CENTER_HORIZONTAL;
            this.addView(titleTv,fllp);
            final TextView closeTv = new TextView(this.getContext());
            closeTv.setText(Html.fromHtml("<u>点击关闭</u>"));
            closeTv.setTextColor(colorYellow);
            closeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            fllp = getNewRLLP(0, 0);
            // Anchored to the bottom, so only bottomMargin places it vertically: 300 units up in
            // portrait, 100 in landscape.
            fllp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            if(isPortrait) {
            	fllp.bottomMargin =(int)(300.0f*FatherFragmentActivity.radioY);
            }else {
            	fllp.bottomMargin =(int)(100.0f*FatherFragmentActivity.radioY);
            }
            this.addView(closeTv,fllp);
            final RainView rainView = new RainView(this.getContext());
            fllp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            this.addView(rainView,fllp);
            // transparent top layer: a click anywhere closes the win overlay
            final View view2=new View(this.getContext());
            fllp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            this.addView(view2,fllp);
            view2.setOnClickListener(new SoundClickListener() {
				
				@Override
				public void onSoundClick(View v) {
					// Removes all eight overlay views by reference, the clicked catcher included,
					// which returns the screen to its state before winPrize.
					ScratchView.this.removeView(view);
					ScratchView.this.removeView(v);
					ScratchView.this.removeView(bgLightIv1);
					ScratchView.this.removeView(bgLightIv2);
					ScratchView.this.removeView(AnimationScaleView1);
					ScratchView.this.removeView(titleTv);
					ScratchView.this.removeView(closeTv);
					ScratchView.this.removeView(rainView);
				}
			});
		}
	}
	
	/**
	 * One scroll step: after 500 ms the whole list slides up one row over 1000 ms. When it ends,
	 * fillData moves each row's text up by one entry and reLayout snaps the list back, so the
	 * motion reads as continuous scrolling. msgLayout is read on every call, so after
	 * refreshMsgView the next step moves the new rows.
	 */
	public void playAnim() {
		if (animStartFlag) {
			animator = ObjectAnimator.ofFloat(msgLayout, "translationY",-height);
			animator.setDuration(1000);
			animator.setStartDelay(500);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animation.cancel();
					fillData(msgLayout);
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
	 * A zero-duration animation back to translation 0, used so its end callback can chain the next
	 * playAnim. The text has already shifted by one row, so the jump back shows the same content
	 * in the same place.
	 */
	protected void reLayout() {
		reAnimator = ObjectAnimator.ofFloat(msgLayout, "translationY",0);
		reAnimator.setDuration(0);
		reAnimator.addListener(new Animator.AnimatorListener() {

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
	 * The flag is cleared first, so any pending chain stops at the next playAnim check; each
	 * animator is cancelled only if it was ever created.
	 */
	public void stopAnim() {
		this.animStartFlag = false;
		if (animator!=null) {
			animator.cancel();
		}	
		if (reAnimator!=null) {
			reAnimator.cancel();
		}		
	}
	
	/**
	 * Starts the loop only when the shown list holds exactly mShowMsgCount+1 entries. With fewer
	 * log entries the panel stays still until updateMsgList fills it.
	 */
	public void startAnim() {
		if (mShowMsgCount+1==mShowMsglist.size()) {
			animStartFlag = true;
			playAnim();
		}
	}
	
	/**
	 * Rebinds only the first mShowMsgCount rows, after reProcessList has shifted the shown list.
	 * Example in landscape: shown A..M (13 entries) and queue N; after the shift row 0 shows B and
	 * row 11 shows M.
	 */
	private void fillData(LinearLayout currentLayout){
		reProcessList();
		for(int i=0;i<mShowMsgCount;i++) {
			// Children are read by index, so msgLayout must hold at least mShowMsgCount rows;
			// startAnim's size check makes sure it does.
			View view = currentLayout.getChildAt(i);
			TextView viewName = (TextView) view.findViewById(110001);
			viewName.setText(mShowMsglist.get(i).getName());
			TextView viewMessage = (TextView) view.findViewById(110002);
			viewMessage.setText(mShowMsglist.get(i).getMessage());
		}
	}
	
	// shifts the shown list by one; refills the queue from all messages once it runs empty
	private void reProcessList(){
		// Recursion goes at most two levels deep: after addAll the queue is non-empty, because
		// mTotalMsglist already supplied the shown entries.
		if (mNewMsglist.size()>0) {
			mShowMsglist.remove(0);
			mShowMsglist.add(mNewMsglist.remove(0));
		}else {
			mNewMsglist.addAll(mTotalMsglist);		
			reProcessList();
		}
	}
	
	/**
	 * New messages always join the full log, and the queue unless shown. Rows are rebuilt only while the shown
	 * list is short of mShowMsgCount+1, refilled from the start of the full log. Once the list is
	 * full, new entries only appear as the loop scrolls. Example: portrait with 5 shown and 4 new
	 * gives 9 in total, the first 8 are shown, and the animation can start.
	 */
	public void updateMsgList(ArrayList<ScratchMessage> list){
		mNewMsglist.addAll(list);
		mTotalMsglist.addAll(list);
		if ((mShowMsgCount+1)>mShowMsglist.size()) {
			mShowMsglist.clear();
			int size;
			if ((mShowMsgCount+1)>mTotalMsglist.size()) {
				size = mTotalMsglist.size();
			}else {
				size = mShowMsgCount+1;
			}
			for(int i=0;i<size;i++) {			
				mShowMsglist.add(mTotalMsglist.get(i));
			}
			mNewMsglist.clear();
			// The queue is rebuilt instead of kept, so it holds exactly the entries that follow
			// the first size entries of the full log, with none of the shown ones repeated.
			mNewMsglist.addAll(mTotalMsglist.subList(size, mTotalMsglist.size()));
			XLog.i("msg", "----------refreshMsgView------------:  "+mShowMsglist.size());
			// Rows are rebuilt for the new shown list before startAnim, whose size check passes
			// only once size has reached mShowMsgCount+1.
			refreshMsgView(this.getContext());
			startAnim();
		}
	}
	
	/**
	 * Repeats initLayout's panel construction inside the existing leftLayout and replaces
	 * msgLayout with a new instance. Its sizes must match initLayout's, because playAnim moves the
	 * list by height and fillData reads rows by index.
	 */
	public void refreshMsgView(Context context) {
		final LinearLayout leftLayout = (LinearLayout) findViewById(110003);
		leftLayout.removeAllViews();

		TextView msgTitle = new TextView(context);
		msgTitle.setText("其他玩家已获得：");
		msgTitle.setTextColor(Color.BLACK);
		msgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		msgTitle.getPaint().setFakeBoldText(true);
		leftLayout.addView(msgTitle);

		android.widget.LinearLayout.LayoutParams viewParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		msgLayout =new LinearLayout(context);
		for(int i=0;i<mShowMsglist.size();i++) {
			LinearLayout viewLayout=new LinearLayout(context);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, height);
			params.weight=1;
			params.leftMargin = (int) (24*FatherFragmentActivity.radioX);
			TextView viewName = new TextView(context);
			viewName.setId(110001);
			viewName.setSingleLine();
			viewName.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			viewName.setText(mShowMsglist.get(i).getName());
			viewName.setTextColor(Color.BLACK);
			TextView viewMessage = new TextView(context);
			viewMessage.setId(110002);
			viewMessage.setSingleLine();
			viewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			viewMessage.setText(mShowMsglist.get(i).getMessage());
			viewMessage.setTextColor(Color.BLACK);
			viewLayout.addView(viewName,params);
			viewLayout.addView(viewMessage,params);
			msgLayout.addView(viewLayout,viewParams);
		}
		msgLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout wrapperLayout =new LinearLayout(context);
		wrapperLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height*mShowMsgCount);
		wrapperLayout.addView(msgLayout,params);
		LinearLayout.LayoutParams wrapParams =new 
				LinearLayout.LayoutParams(width, height*(mShowMsgCount-1));
		wrapParams.topMargin = (int) (20*FatherFragmentActivity.radioY);
		wrapParams.bottomMargin = (int) (20*FatherFragmentActivity.radioY);
		leftLayout.addView(wrapperLayout,wrapParams);
		
	}
}
