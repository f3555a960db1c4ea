/*
 * Runs the main hall screen: it shows the player's avatar, nickname, level, currencies and IQ,
 * lists either games or matches, and routes every button to its screen or server request. onCreate
 * starts a ForGroundListener, inflates the layout, binds views in findView, loads everything in
 * loadData and subscribes to NotificationCenter; onNewIntent repeats only the layout, binding and
 * loading. onResume handles pending work on every return to the screen: a saved exchange task, the
 * notification jump in the static mNCType, an "index" extra that clicks a button, the bulletin
 * window, the battle disconnect and the award badge. The static matchList and chooseGameList hold
 * the last non-empty server lists, which the pager fragments and portrait adapters are built over.
 * update() applies NotificationCenter pushes to the header views, and onDestroy undoes the
 * subscriptions, music, listener and pending handler posts.
 */
package com.gallalia.gk.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.adpter.DivisionsFragmentPagerAdapter;
import com.gallalia.gk.adpter.PortraitGameAdapter;
import com.gallalia.gk.adpter.PortraitMatchAdapter;
import com.gallalia.gk.app.award.AwardActivity;
import com.gallalia.gk.app.bulletin.NewBulletinWindow;
import com.gallalia.gk.app.bulletin.SpeakerActivity;
import com.gallalia.gk.app.match.ChooseGameViewPagerItemFragment;
import com.gallalia.gk.app.match.MatchViewPagerItemFragment;
import com.gallalia.gk.app.match.TopBoardFragmentActivity;
import com.gallalia.gk.app.message.MessageActivity;
import com.gallalia.gk.app.message.MessageManage;
import com.gallalia.gk.app.message.MessageReceiveListener;
import com.gallalia.gk.app.message.MessageService;
import com.gallalia.gk.app.personalcenter.GameBagActivity;
import com.gallalia.gk.app.personalcenter.MyInfoActivity;
import com.gallalia.gk.app.scratch.ScratchCardActivity;
import com.gallalia.gk.app.setting.SettingActivity;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.battle.AcitivityMatchClickListener;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.SignUpComplianceListener;
import com.gallalia.gk.battle.SignUpFreeListener;
import com.gallalia.gk.battle.SignUpNonFreeListener;
import com.gallalia.gk.battle.floatwindow.ForGroundListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.AccountModule;
import com.gallalia.gk.logic.AwardModule;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.logic.BulletinModule;
import com.gallalia.gk.logic.EventModule;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.award.AwardNum;
import com.gallalia.gk.model.bulletin.SpeakerLastMsgListResult;
import com.gallalia.gk.model.event.HotEvent;
import com.gallalia.gk.model.game.GameInfo;
import com.gallalia.gk.model.login.LoginWidget;
import com.gallalia.gk.model.login.Upgrade;
import com.gallalia.gk.model.match.ChooseGame;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.model.match.MatchListResult;
import com.gallalia.gk.model.match.TopBoard;
import com.gallalia.gk.model.match.UserBaseInfo;
import com.gallalia.gk.model.match.UserGameProperty;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.ImageUtil;
import com.gallalia.gk.tools.UpgradeUtil;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.meteor.MeteorRelativeLayout;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class HallActivity extends FatherFragmentActivity implements Observer{

    public static final int AFTER_LOGIN = 5;
    public static final int BATTLE_RANK_WINDOW_INVISIBLE = 1;
    public static final int BATTLE_RANK_WINDOW_VISIBLE = 0;
    public static final int DISABLE_FLOAT_WINDOW = 3;
    public static final int ENABLE_FLOAT_WINDOW = 4;
    public static final int ENTITY = 1;
    public static final int GAME_ITEM = 0;
    public static final int MORE_GAME = 0;
    public static final int RANK = 1;
    public static final int UPATA_RANK_WINDOW_SCORE = 2;

	private ImageView mAvatarIV;
    private TextView mNicknameTV;
    private TextView mLevelTitleTV;
    private TextView mBcoinTV;
    private TextView mIngotTV;
    private TextView mUnreadMessageCountTV;
    private TextView mIQTV;
    private TextView mTitle;
    private TextView mAwardNumTv;
    private ImageView sound;

    private MessageManage messageManage;
    private AnimationDrawable anim;
    
    private ImageView mHotEventUIV;
    int mHotEventPressX;
    int mHotEventPressY;
    boolean mIsHotEventDragged;
    private ForGroundListener mForGroundListener;
    /**
     * Set true at the end of onCreate and false in onDestroy, so it is true only while an instance
     * of this screen is alive.
     */
    public static boolean exist = false;
    /**
     * 通知跳转类型
     */
    public static int mNCType = -1;
    
    private ViewPager mPager;
    private ListView mListView;
    /**
     * Starts as an empty list and is replaced only when a match request returns a non-empty list,
     * so an empty reply keeps the previous matches.
     */
    public static GacObjectList<Match> matchList = GacObject.Factory.createList(Match.class);
    /**
     * Stays null until the first game request that returns a non-empty reordered list.
     */
    public static ArrayList<GameInfo> chooseGameList;
    
    /**
     * The first bulletin display on a resume waits 8000 ms; once it has run, later resumes wait
     * only 500 ms.
     */
    private int bulltinDelayTime = 8000;
    
    /**
     * Cleared the first time a token-expired notice arrives and never set again, so at most one
     * login dialog is shown per instance.
     */
    private boolean mDisplayLoginWidget = true;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Runs before setContentView and findView, both of which branch on mOrientation.
    	setOrientation();
    	mHallActivity = this;
		super.onCreate(savedInstanceState);
		
		// Stopped by setting run to false, both in the back button handler and in onDestroy.
		mForGroundListener = new ForGroundListener(this);
		mForGroundListener.start();
		setContentView(R.layout.rkgk_main_view);
		this.findView();
		this.loadData();
        // Paired with deleteObserver in onDestroy; pushes arrive in update().
        NotificationCenter.defaultCenter().addObserver(HallActivity.this);
        exist = true;
	}
    
    public GacObjectList<Match> getMatchList(){
    	return matchList;
    }
    
    public ArrayList<GameInfo> getChooseGameList(){
    	return chooseGameList;
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setOrientation();
		setContentView(R.layout.rkgk_main_view);
		this.findView();
		this.loadData();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // A saved exchange task is a JSON string; it is cleared only after ExchangeTask has been
        // started, so if parsing or a missing key throws, the task stays saved and is tried again
        // on the next resume.
        String exchangeTask = DataCenter.getDataCenter().getExchangeTask();
        if(!exchangeTask.equals("")){
        	try {
				JSONObject exchangeJson = new JSONObject(exchangeTask);
				Intent intent = new Intent(this, ExchangeTask.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("reach_bcoin", exchangeJson.getString("reach_bcoin"));
	    		intent.putExtra("exchange_bcoin", exchangeJson.getString("exchange_bcoin"));
	    		intent.putExtra("gold", exchangeJson.getString("gold"));
	    		startActivity(intent);
	    		
	    		DataCenter.getDataCenter().saveExchangeTask("");
        	} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // Jump types 2 and 4 wait 500 ms before opening their screen and reset mNCType inside the
        // posted runnable; type 1 is reset in openHotEvent's callbacks.
        if(mNCType == 1){
        	openHotEvent();
        }else if (mNCType == 2) {
        	mMainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startActivityForResult(new Intent(HallActivity.this,MessageActivity.class),0);
					mNCType = -1;
				}
			}, 500);
        	
        }else if(mNCType == 4){
        	mMainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(HallActivity.this,SettingActivity.class);
					intent.putExtra("isFromNotification", true);
					startActivity(intent);
					
					mNCType = -1;
				}
			}, 500);
        	
        }
        // The screen that GKClient.startGKActivity names opens once over the hall, as its button does.
        int[] buttons = {0, R.id.bcoin_rl, R.id.avatar_rl, R.id.message_iv, R.id.bottom_more_button};
        // The extra is removed right after reading, so the click fires only for the intent that
        // carried it; the match flag and anything outside the range do nothing, and the chosen
        // value is used directly as a position in the array above.
        int index = getIntent().getIntExtra("index", GKClient.GK_ACTIVITY_MATCH_FLAG);
        getIntent().removeExtra("index");
        if (index > GKClient.GK_ACTIVITY_MATCH_FLAG && index <= GKClient.GK_ACTIVITY_MORE_FLAG) {
        	findViewById(buttons[index]).performClick();
        }
        
        // Posted on every resume; onDestroy's removeCallbacksAndMessages drops it if the screen
        // closes before the delay ends.
        mMainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				XLog.i("msg", "//////////onResume////////////");
				NewBulletinWindow.getInstance().showView();
				bulltinDelayTime = 500;
			}
		}, bulltinDelayTime);
        
        // The flag is set before the battle connection is dropped, on every resume.
        BattleCenter.disconnectInitiative = true;
        BattleClient.getInstance().disConnect();
        
        this.updateAwardNum();
    }

    /**
     * Created with the activity, so its posts run on the main thread; every delayed runnable in
     * this class goes through it so that onDestroy can cancel them all at once.
     */
    public Handler mMainHandler = new Handler();

    /**
     * Caches the header views and points each clickable view at the shared listener; the speaker
     * button and the optional baidu_abroad_iv are wired only when mOrientation is 0.
     */
    private void findView(){
    	mMeteorRelativeLayout = (MeteorRelativeLayout)findViewById(R.id.meter);
    	mPager = (ViewPager)findViewById(R.id.vPager);
    	mListView = (ListView)findViewById(R.id.match_lv);
    	
		mAvatarIV = (ImageView)findViewById(R.id.avatar_iv);
    	mNicknameTV = (TextView)findViewById(R.id.nickname_tv);
    	mLevelTitleTV = (TextView)findViewById(R.id.level_title_tv);
    	mBcoinTV = (TextView)findViewById(R.id.bcoin_tv);
    	mIngotTV = (TextView)findViewById(R.id.ingot_tv);
    	mIQTV = (TextView)findViewById(R.id.iq_tv);
    	sound = (ImageView) findViewById(R.id.sound_iv);
    	mTitle = (TextView) findViewById(R.id.title);
    	mUnreadMessageCountTV = (TextView)findViewById(R.id.unread_message_count_tv);
    	mAwardNumTv = (TextView) findViewById(R.id.award_num_tv);
    	
        findViewById(R.id.back_game).setOnClickListener(listener);
        findViewById(R.id.message_iv).setOnClickListener(listener);
        findViewById(R.id.match_hot_event_linearlayout).setOnClickListener(listener);
        findViewById(R.id.bottom_achievement_button).setOnClickListener(listener);
        findViewById(R.id.bottom_rank_button).setOnClickListener(listener);
        findViewById(R.id.bottom_bag_button).setOnClickListener(listener);
        findViewById(R.id.bottom_more_button).setOnClickListener(listener);
        findViewById(R.id.avatar_rl).setOnClickListener(listener);
        findViewById(R.id.ingot_rl).setOnClickListener(listener);
        findViewById(R.id.bcoin_rl).setOnClickListener(listener);
        findViewById(R.id.bottom_reward_ll).setOnClickListener(listener);
        sound.setOnClickListener(listener);
        
        // The sound icon mirrors the "bg_sound_on_off" flag in the "setting" preferences, which is
        // on when never saved.
        SharedPreferences setting = getSharedPreferences("setting", 0);
        boolean b = setting.getBoolean("bg_sound_on_off", true);
        if (b) {
        	sound.setImageResource(R.drawable.rkgk_sound_opened);
		} else {
			sound.setImageResource(R.drawable.rkgk_sound_closed);
		}
        
        if(mOrientation == 0){
        	if(findViewById(R.id.baidu_abroad_iv) != null){
        		findViewById(R.id.baidu_abroad_iv).setOnClickListener(listener);
        	}
        	findViewById(R.id.speaker_iv).setOnClickListener(listener);
        }else if(mOrientation == 1){
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(mHotEventUIV!=null){
    		// Stopping before starting restarts the animation from its first frame.
    		anim.stop();
    		anim.start();
    	}
    }
    
    private void showUnreadMessageCount(){
    	// Reads the count of new messages that MessageManage holds after readSDToList.
    	int count = messageManage.getNewCount();
    	showUnreadMessageCount(count);
    }
    
    private void showUnreadMessageCount(int count){
    	if(mUnreadMessageCountTV != null){
    		// Any positive count is shown as its number, for example 3 shows "3"; zero or less
    		// hides the badge with INVISIBLE, so it keeps its layout space.
    		if(count > 0) {
        		mUnreadMessageCountTV.setVisibility(View.VISIBLE);
        		mUnreadMessageCountTV.setText(""+count);
        	}
        	else{
        		mUnreadMessageCountTV.setVisibility(View.INVISIBLE);
        	}
    	}
    }
    
    /**
     * Order of work: message manager and its callback, the message service, header values from
     * cache or a server request, then games or matches depending on MainActivity.mOpenByGame,
     * followed by the user match check, the hot event and the upgrade check.
     */
    public void loadData(){
    	messageManage = MessageManage.getInstance();
    	messageManage.setCallback(messageReceiveListener);
    	messageManage.readSDToList(HallActivity.this);
    	showUnreadMessageCount();
    	
    	System.out.println("//////message.get_list////11////////  loadData  //////////////////");
		Intent startIntent = new Intent(this, MessageService.class);
    	startService(startIntent);
    	
    	
    	UserBaseInfo userBaseInfo = MatchModule.getUserBaseInfoByCache();
    	if (userBaseInfo != null) {
			ImageLoader.getInstance().displayImage(userBaseInfo.getAvatar(), mAvatarIV);
			mNicknameTV.setText(userBaseInfo.getNickname());
			// Requests the same avatar a second time with a listener that, once the bitmap
			// arrives, replaces the image with a copy rounded at radius 15.
			ImageLoader.getInstance().displayImage(userBaseInfo.getAvatar(), mAvatarIV,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							Bitmap bmCorner = ImageUtil.toRoundCorner(loadedImage, 15);
							mAvatarIV.setImageBitmap(bmCorner);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}else
		{
			// With no cached user info only the request is made here; the header text is left
			// unset by this method.
			MatchModule.getUserBaseInfo();
		}
    	
    	UserGameProperty userGameProperty = MatchModule.getUserGamePropertyByCache();
    	if(userGameProperty != null){
    		mLevelTitleTV.setText(userGameProperty.getGameLevelTitle());
    		mBcoinTV.setText(GKTools.int2GoldString(userGameProperty.getBcoin()));
    		mIngotTV.setText(GKTools.int2GoldString(userGameProperty.getGold()));
    		mIQTV.setText("智商" + userGameProperty.getGameIQ());
    	}else{
    		MatchModule.getUserGameProperty();
    	}
    	if(MainActivity.mOpenByGame){
    		loadMatchData();
    	}else{
    		loadGameData();
    	}
    	
    	BattleModule.checkUserMatch(MainActivity.mOpenByGame);
    	
    	this.openHotEvent();
    	this.checkUpgrade();
    }
    
    /**
     * 从服务器获取List<GameInfo>的数据
     */
    private void loadGameData(){
    	// If the server says games are not shown, the match list is loaded instead; if the
    	// reordered list is empty, nothing is built and the previous list stays.
    	mTitle.setText("游戏大厅");
    	final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
    	mProgressDialog.setTips(getString(R.string.rkgk_wait));
    	mProgressDialog.show();
    	
    	MatchModule.getChooseGame(new DefaultHttpRequestCallback<ChooseGame>(){
    		@Override
    		public void onSuccess(ChooseGame result) {
    			mProgressDialog.dismiss();
    			if(result.getShowGames()){
    				ArrayList<GameInfo> chooseGameListTmp = reOrderGameList(result);
    				if(chooseGameListTmp != null && chooseGameListTmp.size() != 0){
    					chooseGameList = chooseGameListTmp;
    					if(mOrientation == 0){
    						initGameViewPager();
    	    			}else if(mOrientation == 1){
    	    				initPortraitGameView();
    	    			}
    				}
    			}else{
    				loadMatchData();
    			}
    		}
    		@Override
    		public void onFailure(int restCode, Throwable throwable) {
    			super.onFailure(restCode, throwable);
    			mProgressDialog.dismiss();
    		}
    	});
    }
    
    /**
     * 重新排序列表
     * 已安装的游戏在前，未安装的游戏在后
     * @param chooseGame
     */
    private ArrayList<GameInfo> reOrderGameList(ChooseGame chooseGame){
    	// Both lists are copied, so the lists inside chooseGame are not changed.
    	ArrayList<GameInfo> playedList = new ArrayList<GameInfo>(chooseGame.getGameListPlayed());
    	ArrayList<GameInfo> notPlayedList = new ArrayList<GameInfo>(chooseGame.getGameListNotPlay());
    	HashMap<String,String> checkCach = new HashMap<String,String>();
    	
    	// Walks backwards so removing index i never shifts an element not yet visited; each played
    	// game whose package is not installed moves to the front of the not-played list and is
    	// recorded in checkCach.
    	for(int i=playedList.size()-1;i>=0;i--){
    		String packagename = playedList.get(i).getPackageFileName();
    		if(!AppUtils.isAppInstalled(this, packagename)){
    			checkCach.put(packagename, "");
    			notPlayedList.add(0,playedList.remove(i));
    		}
    	}
    	
    	// Installed packages from the not-played list are appended to the played list; checkCach
    	// skips the install check for packages already found missing. Example: played [A
    	// installed, B missing] and not played [C installed, D missing, E installed] give played
    	// [A, E, C] and the rest [B, D], returned as [A, E, C, B, D].
    	for(int i=notPlayedList.size()-1;i>=0;i--){
    		String packagename = notPlayedList.get(i).getPackageFileName();
    		if(!checkCach.containsKey(packagename) && AppUtils.isAppInstalled(this, packagename)){
    			playedList.add(notPlayedList.remove(i));
    		}
    	}
    		
    	playedList.addAll(notPlayedList);
    	return playedList;
    }
    
    /**
     * 从服务器获取List<Match>的数据
     */
    public void loadMatchData(){
    	final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
    	mProgressDialog.setTips(getString(R.string.rkgk_wait));
    	mProgressDialog.show();
    	// An empty division id is passed to getMatchByDivisionId.
    	MatchModule.getMatchByDivisionId("",new DefaultHttpRequestCallback<MatchListResult>(){
    		@Override
			public void onSuccess(MatchListResult result) {
    			mTitle.setText("比赛大厅");
    			mProgressDialog.dismiss();
    			GacObjectList<Match> matchListTmp = result.getMatchList();
    			// An empty or null result changes nothing: the old list, views and mPayCode stay
    			// as they were.
    			if(matchListTmp != null && matchListTmp.size() != 0){
    				matchList = matchListTmp;
    				if(mOrientation == 0){
						initViewPager();
	    			}else if(mOrientation == 1){
	    				initPortraitMatchView();
	    			}
    			
    				checkUserFirstLogin(result);

                	// Stored as the pay code and pay key joined by a comma.
                	mPayCode = result.getPayCode() + "," + result.getPayKey();
        		}

			};
			@Override
			public void onFailure(int restCode, Throwable throwable) {
				super.onFailure(restCode, throwable);
				mProgressDialog.dismiss();
			}
    	});
    }
    
    /**
     * 首次登录时处理服务器指定的比赛
     * @param result
     */
    private void checkUserFirstLogin(MatchListResult result){
    	// Runs only when the server adds "first_competition_system_id" to the match response;
    	// get() throws JSONException if the key cannot be read.
    	if (result.getInnerJSONObject().has("first_competition_system_id")) {
            try {
				String competition_system_id = result.getInnerJSONObject().get("first_competition_system_id").toString();
				View.OnClickListener listener = null;
				// If several matches share the id, the listener for the last one is kept.
				for (Match match : result.getMatchList()) {
					if (match.getCompetitionSystemId().equals(competition_system_id)) {
						// Match type 2 goes to the activity or free sign-up listener by its
						// activity flag, 0 to the paid sign-up listener and 3 to the compliance
						// listener; any other type only shows a toast.
						if (match.getMatchType() == 2) {
							if (match.getIsActivityMatch()) {
								listener = new AcitivityMatchClickListener(match.getCompetitionSystemId(), this);
			                } else {
			                	listener = new SignUpFreeListener(this, match.getCompetitionSystemId());
			                }
                        } else if (match.getMatchType() == 0) {
                        	listener = new SignUpNonFreeListener(this, match.getCompetitionSystemId());
                        } else if (match.getMatchType() == 3) {
                        	listener = new SignUpComplianceListener(this, match.getCompetitionSystemId());
                        } else {
                            Toast.makeText(HallActivity.this, "该类型暂不支持！", 1000).show();
                        }
					}
				}
				if(listener != null){
					// The chosen listener is fired straight away with a null view, as if its
					// sign-up button had been pressed.
					listener.onClick(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * 横屏模式下初始化gamePageView
     */
    private void initGameViewPager(){
    	mPager.setVisibility(View.VISIBLE);
		// Old pages and adapter are cleared before a new adapter is set, since this runs again on
		// every reload.
		mPager.removeAllViews();
		mPager.setAdapter(null);
		// Three games fill one page, so 7 games give ceil(7 / 3.0) = 3 pages; each fragment
		// receives only its page index.
		int count = (int) Math.ceil(chooseGameList.size()/3.0);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(count);
		for (int i = 0; i < count; i++) {
			Fragment fragment = ChooseGameViewPagerItemFragment.newInstance(i);
			fragmentsList.add(fragment);
		}
		mPager.setAdapter(new DivisionsFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mPager.setOffscreenPageLimit(1);
    }
    
    /**
     * 横屏模式下初始化比赛ViewPager
     */
    private void initViewPager(){
	// Called from a network callback, which can arrive after the activity has begun finishing.
	if (this == null || isFinishing()) {
            return;
        }
    	mPager.setVisibility(View.VISIBLE);
		mPager.removeAllViews();
		mPager.setAdapter(null);
		// Same paging as the game pager: three matches a page, so 4 matches give 2 pages.
		int count = (int) Math.ceil(matchList.size()/3.0);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(count);
		for (int i = 0; i < count; i++) {
			Fragment fragment = MatchViewPagerItemFragment.newInstance(i);
			fragmentsList.add(fragment);
		}
		mPager.setAdapter(new DivisionsFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mPager.setOffscreenPageLimit(1);
    }
	
    private void initPortraitGameView(){
	if (this == null || isFinishing()) {
            return;
        }
    	// The portrait list is built over the static chooseGameList.
    	mListView.setAdapter(new PortraitGameAdapter(chooseGameList,this));
    }
    
  //竖屏模式下初始化match页
    private void initPortraitMatchView(){
	if (this == null || isFinishing()) {
            return;
        }
    	// The portrait list is built over the static matchList.
    	mListView.setAdapter(new PortraitMatchAdapter(matchList,this));
    }

    /**
     * One listener handles every clickable view and picks the action by view id.
     */
    private SoundClickListener listener = new SoundClickListener() {
        @Override
        public void onSoundClick(View v) {
            if (v.getId() == R.id.back_game) {
            	// The foreground listener is stopped before finishing.
            	mForGroundListener.run = false;
                finish();
            } else if (v.getId() == R.id.message_iv) {
                startActivityForResult(new Intent(HallActivity.this,MessageActivity.class),0);
            } else if (v.getId() == R.id.match_hot_event_linearlayout) {
                // Either way the dialog is closed; on success the full lottery JSON is passed to
                // ScratchCardActivity as a string.
                EventModule.getLottery(true,new DefaultHttpRequestCallback<GacRestObject>(){
        			@Override
        			public void onFailure(int restCode, Throwable throwable) {
        				super.onFailure(restCode, throwable);
        				closeDialog();
        			};
        			@Override
        			public void onSuccess(GacRestObject result) {
        				closeDialog();
        				Intent intent = new Intent(HallActivity.this, ScratchCardActivity.class);
        				intent.putExtra("lottery", result.getInnerJSONObject().toString());
        				startActivity(intent);
        			}
        		});
            } else if (v.getId() == R.id.bottom_achievement_button) {
            	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            	HotEventFragment hotEvent = new HotEventFragment();
            	hotEvent.show(ft, "more_reward_info");
            } else if (v.getId() == R.id.bottom_rank_button) {
            	intoIQTopboard();
            } else if (v.getId() == R.id.bottom_bag_button) {
            	Intent intent = new Intent(HallActivity.this,GameBagActivity.class);
            	intent.putExtra("isShowGameItem", true);
                startActivity(intent);
            } else if (v.getId() == R.id.bottom_more_button) {
            	startActivity(new Intent(HallActivity.this,SettingActivity.class));
            } else if (v.getId() == R.id.avatar_rl) {
            	startActivity(new Intent(HallActivity.this,MyInfoActivity.class));
            } else if (v.getId() == R.id.ingot_rl) {
            	startActivity(new Intent(HallActivity.this,ExchangeActivity.class));
            } else if (v.getId() == R.id.bcoin_rl) {
            	startActivity(new Intent(HallActivity.this,RechargeActivity.class));
            } else if (v.getId() == R.id.sound_iv) {
				// Reads the current flag, saves its inverse, then updates the icon and music from
				// the old value: on turns into closed and stops the music, off turns into open and
				// plays the looping background track.
				SharedPreferences setting = getSharedPreferences("setting", 0);
				boolean backgroundSound = setting.getBoolean("bg_sound_on_off", true);
				SharedPreferences.Editor editor = setting.edit();
				editor.putBoolean("bg_sound_on_off", !backgroundSound);
				editor.commit();
				if (backgroundSound) {
					sound.setImageResource(R.drawable.rkgk_sound_closed);
					((BiBiApplication) getApplication()).backgroundMusic.stopBackgroundMusic();
					((BiBiApplication) getApplication()).backgroundMusic.end();
				} else {
					sound.setImageResource(R.drawable.rkgk_sound_opened);
					((BiBiApplication) getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_bg_music,true);
				}
            } else if (v.getId() == R.id.bottom_reward_ll) {
            		startActivity(new Intent(HallActivity.this,AwardActivity.class));
            } else if (v.getId() == R.id.baidu_abroad_iv) {
            	// Only acts in landscape; findView wires this view only in that orientation.
            	if(mOrientation == 0){
            		startActivity(new Intent(HallActivity.this,BaiduAbroadActivity.class));
            	}else if(mOrientation == 1){
            		//Do nothing!
            	}
            } else if (v.getId() == R.id.speaker_iv) {
            	// The latest speaker messages are passed to SpeakerActivity as a JSON string; the
            	// dialog is closed on both success and failure.
            	BulletinModule.getSpeakerLastMsg(new DefaultHttpRequestCallback<SpeakerLastMsgListResult>(){
        			@Override
        			public void onFailure(int restCode, Throwable throwable) {
        				super.onFailure(restCode, throwable);
        				closeDialog();
        			};
        			@Override
        			public void onSuccess(SpeakerLastMsgListResult result) {
        				closeDialog();
        				Intent intent = new Intent(HallActivity.this, SpeakerActivity.class);
        				intent.putExtra("speakermsg", result.getInnerJSONObject().toString());
        				startActivity(intent);
        			}
        		});
            }
        }

    };
    
    /**
     * Called from loadData and, when mNCType is 1, again from onResume.
     */
    private void openHotEvent(){
    	
    	EventModule.getHotEvent(new DefaultHttpRequestCallback<HotEvent>() {
			
    		@Override
    		public void onSuccess(HotEvent result) {
    			// A notification jump opens the hot event at once and skips the time check below.
    			if (mNCType == 1) {
    				mNCType = -1;
    				Intent intent = new Intent(HallActivity.this,HotEventActivity.class);
                    intent.putExtra("hot_event", result.getInnerJSONObject().toString());
                    startActivity(intent);
				}else {

					// The server sends interval and time in seconds, so both become milliseconds;
					// an interval of 3600 becomes 3,600,000 ms.
					long interval = result.getInterval()*1000;
					long serverTime = (long) (result.getServerTime()*1000);
					
					SharedPreferences sp = getSharedPreferences("hotEvent",MODE_PRIVATE);
			        long time = sp.getLong("hot_event_last_time", 0);
			        // The first time only the server time is stored and nothing opens.
			        if(time == 0){
			        	//第一次使用
			        	SharedPreferences.Editor edit = sp.edit();
			        	edit.putLong("hot_event_last_time", serverTime);
			            edit.commit();
			        }else{
			        	// Opens only when more than the interval has passed since the stored time,
			        	// then stores the new time; for example, a stored time of 1,000,000,000
			        	// and a server time of 1,003,700,000 differ by 3,700,000, which is above
			        	// 3,600,000, so it opens.
			        	if(serverTime - time > interval){
			        		//打开热点
					        Intent intent = new Intent(HallActivity.this,HotEventActivity.class);
					        intent.putExtra("hot_event", result.getInnerJSONObject().toString());
					        startActivity(intent);
					        
				        	SharedPreferences.Editor edit = sp.edit();
					        edit.putLong("hot_event_last_time", serverTime);
					        edit.commit();
				        }
			        }
				}
            }
    		
    		@Override
			public void onFailure(int restCode, Throwable throwable) {
    			super.onFailure(restCode, throwable);
    			// Resetting on failure stops a failed jump from repeating on the next resume.
    			if(mNCType == 1){
    				mNCType = -1;
    			}
    		}
    	});
    }
    
    /**
     * Sends the installed version code; a compulsory upgrade always shows the dialog, while an
     * optional one is throttled by the stored check time.
     */
    private void checkUpgrade(){
    	int versionCode = UpgradeUtil.getVerCode(this);
    	AccountModule.checkUpgrade(versionCode,new DefaultHttpRequestCallback<Upgrade>() {
			@Override
			public void onSuccess(Upgrade result) {
				if(result.getCompulsoryUpgrade() == 1){
    				//强制升级
					UpgradeDialog mUpgradeDialog = new UpgradeDialog(HallActivity.this, result);
					mUpgradeDialog.show();
				}else{
					if(result.getHasNewVersion() == 1){
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());  
						long currTimeMillis = System.currentTimeMillis();
						// The read defaults to now, so equality means no time was ever saved; the
						// time saved just after is overwritten on every check.
						long checkedUpgradeTime = preferences.getLong("checked_upgrade_time", currTimeMillis);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putLong("checked_upgrade_time", currTimeMillis);
						editor.commit();
	        		
						// First-ever check shows the dialog once; its difference is 0, so the
						// return below then skips a second dialog.
						if(currTimeMillis ==checkedUpgradeTime){
							UpgradeDialog mUpgradeDialog = new UpgradeDialog(HallActivity.this, result);
							mUpgradeDialog.show();
						}
						// 1000*60*60*24 = 86,400,000 ms; since the stored time is rewritten each
						// check, this is the gap since the previous check, and only a gap of a day
						// or more reaches the reminder flag, which defaults to true.
						if(currTimeMillis -checkedUpgradeTime < 1000*60*60*24){
							return;
						}
						boolean currVersionUpgradeRemind = preferences.getBoolean("curr_version_upgrade_remind", true);
						if(currVersionUpgradeRemind){
							UpgradeDialog mUpgradeDialog = new UpgradeDialog(HallActivity.this, result);
							mUpgradeDialog.show();
						}
					}
				}
			}
		});
    }
    
    @Override
    protected void onDestroy() {
    	// Undoes onCreate and onResume: unsubscribes, stops the music, stops the foreground
    	// listener, drops every pending handler post and hides the bulletin window.
    	NotificationCenter.defaultCenter().deleteObserver(this);
    	
        ((BiBiApplication) getApplication()).backgroundMusic.stopBackgroundMusic();
		((BiBiApplication) getApplication()).backgroundMusic.end();
    	mForGroundListener.run = false;
        mMainHandler.removeCallbacksAndMessages(null);
        NewBulletinWindow.getInstance().hideView();
        memoryMonitor = false;
        exist = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 makes the badge recount from MessageManage.
        if(resultCode==101){
            showUnreadMessageCount();
        }
    }
    
    /**
     * Set to false in onDestroy.
     */
    boolean memoryMonitor = true;
    String memory;

    /**
     * Registered with MessageManage in loadData; pushes the new unread count straight to the
     * badge.
     */
    private MessageReceiveListener messageReceiveListener = new MessageReceiveListener() {
        @Override
        public void onMessageReceiveListener(int count) {
            showUnreadMessageCount(count);
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // Each type expects a message of one class: avatar URL, nickname and level title as
        // String, currencies and IQ as Integer; a different class throws ClassCastException from
        // the cast.
        if(data instanceof NotificationItem){
            NotificationItem item = (NotificationItem)data;
            if (item.getType() == NotificationItem.TYPE_AVATAR) {
                ImageLoader.getInstance().displayImage((String)item.getMessage(), mAvatarIV);
            }
            else if(item.getType() == NotificationItem.TYPE_NICKNAME){
                mNicknameTV.setText((String)item.getMessage());
            }
            else if(item.getType() == NotificationItem.TYPE_CURR_GAME_LEVLE_TITLE){
                mLevelTitleTV.setText((String)item.getMessage());
            }
            else if(item.getType() == NotificationItem.TYPE_BCOIN){
                mBcoinTV.setText(GKTools.int2GoldString((Integer)item.getMessage()));
            }
            else if(item.getType() == NotificationItem.TYPE_INGOT){
                mIngotTV.setText(GKTools.int2GoldString((Integer)item.getMessage()));
            }
            else if(item.getType() == NotificationItem.TYPE_GAME_IQ){
            	mIQTV.setText("智商"+(Integer)item.getMessage());
            }else if(item.getType() == NotificationItem.TYPE_APPLICAITON_UPGREAD) {
        	    checkUpgrade();
            } else if(item.getType() == NotificationItem.TYPE_TOKEN_EXPIRED) {
            	// Only the first token-expired notice shows the login dialog; when it is closed, a
            	// message code of 9018 also opens MainActivity.
            	final Integer msg = (Integer)item.getMessage();
            	if(mDisplayLoginWidget){
            		mDisplayLoginWidget = false;
            		LoginWidget.popUpThirdPartLoginDialog(mCurrentActivity, new DialogInterface.OnDismissListener() {
                		   public void onDismiss(DialogInterface dialog) {
                			   if(msg.intValue() == 9018){
                				   startActivity(new Intent(HallActivity.this,MainActivity.class));
                			   }
                		   }
                		});
            	}
            }
        }
    }
    
    
    /**
     * Requests "rank.rank_list" with rank_type "bcoin" and shows a progress dialog until the reply
     * arrives.
     */
    private void intoIQTopboard(){
    	final ProgressDialog dialog = ProgressDialog.newInstance();
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("method", "rank.rank_list");
        params.put("rank_type", "bcoin");
        GKHttpWrapper.get(params, TopBoard.class, new RestCallback<TopBoard>() {
            @Override
            public void onSuccess(TopBoard result) {
                dialog.dismiss();
                if(result != null){
                	Intent intent = new Intent(HallActivity.this, TopBoardFragmentActivity.class);
                	intent.putExtra("data", result.getAllPlayers().toString());
                	try {
						// Both extras share one try block, so if "my_trend" is missing,
						// "my_rank_desc" is skipped too, yet the ranking screen still opens.
						intent.putExtra("history_highest_iq_rank", result.getInnerJSONObject().getInt("my_trend"));
						intent.putExtra("my_rank_desc", result.getInnerJSONObject().getString("my_rank_desc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	
               		startActivity(intent);
                }
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Called on every resume; the badge shows a positive award count and is hidden on zero or on
     * failure.
     */
    private void updateAwardNum(){
    	
    	AwardModule.getAwardNum(new DefaultHttpRequestCallback<AwardNum>(){

			@Override
			public void onSuccess(AwardNum result) {
				// Both callbacks check that the view exists before touching it.
				if (mAwardNumTv == null) return;
				
				// The count comes as a string and is parsed to int; for example "2" shows the
				// badge with "2".
				int num = Integer.parseInt(result.getAwardNum());
            	if(num > 0){
            		mAwardNumTv.setVisibility(View.VISIBLE);
            		mAwardNumTv.setText(""+num);
            	}
            	else{
            		mAwardNumTv.setVisibility(View.INVISIBLE);
            	}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				if (mAwardNumTv == null) return;
				mAwardNumTv.setVisibility(View.INVISIBLE);
			};
		});
    }
}
