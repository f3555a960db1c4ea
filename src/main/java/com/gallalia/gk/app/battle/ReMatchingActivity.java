/*
 * Runs the matching screen before a battle: it shows the player's nickname, avatar, IQ and stage
 * image, then polls once a second in the background until a matching pair is returned or a
 * non-retry error stops it. A pair configures and starts a room through BattleClient and arms a 10
 * s timer on the main-thread handler. Notifications from NotificationCenter arrive in update and
 * either mark the room created, abort to MainActivity, or fill in the joined opponent and shorten
 * the timer to 3 s. When the timer fires, prepaireGame either gives up or plays the ready-go
 * animation, whose end calls start to launch the game. mMatchingPair, roomCreated, readyGo and
 * handler are the state these steps share.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.battle.RoomListener;
import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.battle.model.Room;
import com.gallalia.gk.battle.model.RoomConfig;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.defanimation.AnimationView;
import com.gallalia.gk.defanimation.DefAnimationListener;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.MatchingPair;
import com.gallalia.gk.model.battle.RecordIQ;
import com.gallalia.gk.model.battle.Step;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.ImageUtil;
import com.gallalia.gk.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class ReMatchingActivity extends FatherFragmentActivity implements Observer {

	private TextView mMyNicknameTv;
	private TextView mOponentNicknameTv;
	private TextView mMyIQTv;
	private TextView mOponentIQTv;
	private ImageView mMyAvatarIv;
	private ImageView mOponentAvatarIv;
	private AnimationView mMyAvatarBg;
	private AnimationView mOpponentBg;
	private AnimationView readyGo;
	private AsyncTask<String, Integer, MatchingPair> mGetPairTask;
	private RelativeLayout root;

	/**
	 * Starts as an empty object. It is replaced by the poll result, or set to null on a non-retry
	 * failure, and is read by startBattle and start.
	 */
	private MatchingPair mMatchingPair = GacObject.Factory.create(MatchingPair.class);
	private Runnable mStartGameRunnable;
	/**
	 * The handler is built with the activity on the main thread, so mStartGameRunnable runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler();

	private ImageView innings;

	/**
	 * Indexed by the stage index found in initUI; the lengths match the only schedule sizes initUI
	 * accepts, 3 and 2.
	 */
	private int[] innings3 = new int[] {
			R.drawable.rkgk_star_3_vs_1,
			R.drawable.rkgk_star_3_vs_2,
			R.drawable.rkgk_star_3_vs_3
	};
	
	private int[] innings2 = new int[] {
			R.drawable.rkgk_star_2_vs_1,
			R.drawable.rkgk_star_2_vs_2
	};

	private AnimationDrawable animationDrawable;

	/**
	 * Stays false until the room-created notification arrives; prepaireGame reads it when the
	 * timer fires.
	 */
	private boolean roomCreated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_matching_battle);

		findViews();
		initUI();
		NotificationCenter.defaultCenter().addObserver(this);

		// Replaces any opponent left in the shared BattleData with a blank one until a peer joins
		// or start supplies one.
		BattleData.getInstance().setOponent(new Participant());

		/** 启动房间的任务 */
		mStartGameRunnable = new Runnable() {
			@Override
			public void run() {
				prepaireGame();
			}
		};
		// Must come after mStartGameRunnable is assigned, because a successful poll leads to
		// startBattle, which posts that runnable.
		getMatchingPair();
	}

	private void findViews() {
		root = (RelativeLayout) findViewById(R.id.root);
		mMyNicknameTv = (TextView) findViewById(R.id.my_nickname);
		mOponentNicknameTv = (TextView) findViewById(R.id.opponent_nickname);
		mMyIQTv = (TextView) findViewById(R.id.my_iq);
		mOponentIQTv = (TextView) findViewById(R.id.opponent_iq);
		mMyAvatarIv = (ImageView) findViewById(R.id.my_avatar);
		mOponentAvatarIv = (ImageView) findViewById(R.id.opponent_avatar);
		innings = (ImageView) findViewById(R.id.inning);
		mMyAvatarBg = (AnimationView) findViewById(R.id.my_avatar_bg);
		mOpponentBg = (AnimationView) findViewById(R.id.oponent_avatar_bg);
	}

	private void initUI() {
		/** 显示头像，IQ等 */
		mMyNicknameTv.setText(DataCenter.getDataCenter().getNickname());
		ImageLoader.getInstance().displayImage(
				DataCenter.getDataCenter().getAvatar(), mMyAvatarIv, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						Bitmap bmp = ImageUtil.toRoundCorner(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.rkgk_default_avatar), AppUtils.getPixels(12, ReMatchingActivity.this));
						((ImageView) arg1).setImageBitmap(bmp);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						ImageView img = (ImageView) arg1;
						img.setImageBitmap(ImageUtil.toRoundCorner(arg2, AppUtils.getPixels(12, ReMatchingActivity.this)));
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		mMyIQTv.setText(DataCenter.getDataCenter().getGameIQ() + "");

		/** 默认头像 */
		Bitmap bmp = ImageUtil.toRoundCorner(
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.rkgk_default_avatar), AppUtils.getPixels(12, this));
		mOponentAvatarIv.setImageBitmap(bmp);

		// Stage choice example: step innings [2, 3, 2] with currentBattleNum 3 gives i=0: 2+0>3
		// false, total 2; i=1: 3+2>3 true, so innings3[1] is shown. If currentBattleNum reaches
		// the sum of all innings, no image is set.
		GacObjectList<Step> matchInnings = BattleData.getInstance().getSignUp().getProgressInfo();
		int currentBattleNum = BattleData.getInstance().getmCurrentBattleNum();
		int size = matchInnings.size();
		
		// Schedules other than 2 or 3 steps have no stage images, so the layout's default is kept.
		if (size != 3 && size != 2) {
			return;
		}
		
		int totle = 0;
		for (int i = 0; i < matchInnings.size(); i++) {
			if (matchInnings.get(i).getInning() + totle > currentBattleNum) {
				if (size == 3) {
					innings.setImageResource(innings3[i]);
				} else if (size == 2) {
					innings.setImageResource(innings2[i]);
				}
				
				return;
			} else {
				totle += matchInnings.get(i).getInning();
			}
		}
		
	}

	private void getMatchingPair() {
		mGetPairTask = new AsyncTask<String, Integer, MatchingPair>() {

			// Volatile so the polling loop sees a write made from whichever thread runs the
			// request callbacks.
			private volatile boolean stop = false;

			@Override
			protected MatchingPair doInBackground(String... params) {
				// Each pass sends one request and then waits 1000 ms before rechecking stop, so a
				// result is picked up on a later check.
				while (!stop) {
					BattleModule.getMatchingPair(new BattleHttpRequestCallback<MatchingPair>() {

						@Override
						public void onSuccess(MatchingPair result) {
							stop = true;
							mMatchingPair = result;
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							// Code 12021 leaves stop false, so the loop asks again; any other code
							// ends polling with no pair, and the screen closes.
							if (restCode != 12021) {
								mMatchingPair = null;
								stop = true;
								super.onFailure(restCode, throwable);
							}
						}
					});

					try {
						TimeUnit.MILLISECONDS.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				return mMatchingPair;
			}

			@Override
			protected void onPostExecute(MatchingPair result) {
				// Null means a non-retry failure ended polling, so the screen closes without
				// starting a room.
				if (result == null) {
					close();
					return;
				}
				showEnterDesc(result.getRoundDesc());
				startBattle();
			}
		}.execute();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			try {
				// Each time the window gains focus, the opponent avatar is replaced with the
				// matching animation; any exception here is ignored and the screen goes on without
				// it.
				mOponentAvatarIv.setImageResource(R.anim.rkgk_matching_avatar);
				animationDrawable = (AnimationDrawable) mOponentAvatarIv
						.getDrawable();
				animationDrawable.start();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the release of Back keeps the user on this screen during matching.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// The observer and the pending timer are removed so neither acts on a destroyed activity;
		// readyGo exists only once the ready-go began.
		NotificationCenter.defaultCenter().deleteObserver( this);
		handler.removeCallbacks(mStartGameRunnable);
		mMyAvatarBg.recycleBitmap();
		mOpponentBg.recycleBitmap();
		if( readyGo != null){
			readyGo.recycleBitmap();
		}
		super.onDestroy();
	}

	private void startBattle() {
		// The room id and seat count come from the matched pair. The 10 s timer bounds how long
		// room creation may take before prepaireGame decides.
		RoomListener roomListener = new RoomListener();
		RoomConfig config = new RoomConfig.Builder()
				.setRoomUpdateListener(roomListener)
				.setRoomStatusUpdateListener(roomListener)
				.setRoomId(mMatchingPair.getBattleId())
				.setRoomSeatNum(mMatchingPair.getSeatNum()).build();
		BattleClient.getInstance().startBattle(config);

		/** 开始创建房间任务 */
		handler.postDelayed(mStartGameRunnable, 10000);
	}

	/**
	 * 比赛开始前的文字显示
	 */
	private void showEnterDesc(String desc) {
		// A null or empty description shows no toast.
		if (desc != null && !desc.equals("")) {
			ToastUtils.showToast(desc, this);
		}
	}

	/**
	 * 创建房间失败
	 */
	private void onRoomCreateFailed(String cause) {
		ToastUtils.showToast(cause, this);
		// The user is sent back to MainActivity before this screen closes.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		close();
	}

	/** 关闭界面 */
	private void close() {

		/** 移除开始游戏的任务 */
		if (mStartGameRunnable != null) {
			// Removing the pending timer keeps prepaireGame from running after the screen has
			// closed.
			handler.removeCallbacks(mStartGameRunnable);
		}

		/** 关闭任务 */
		if (mGetPairTask != null) {
			mGetPairTask.cancel(true);
		}

		/** 直接关闭界面 */
		finish();

	}

	/**
	 * 另外一个用户已经加入房间
	 */
	private void onPeerJoined(Room room, List<Participant> participants) {

		/** 需要重新计算时间 */
		handler.removeCallbacks(mStartGameRunnable);
		// The timer is restarted before the participant check, so even an empty join still moves
		// the decision to 3 s from now.
		handler.postDelayed(mStartGameRunnable, 3000);

		if (participants == null || participants.size() == 0) {
			return;
		}

		// Only the first participant in the list is treated as the opponent.
		mOponentNicknameTv.setText(participants.get(0).getNickname());

		/** 显示对手头像 */
		ImageLoader.getInstance().displayImage(
				participants.get(0).getAvatar().toString(),
				mOponentAvatarIv, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

						Bitmap bmp = ImageUtil.toRoundCorner(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.rkgk_default_avatar), AppUtils.getPixels(12, ReMatchingActivity.this));
						mOponentAvatarIv.setImageBitmap(bmp);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {

						ImageView img = (ImageView) arg1;
						img.setImageBitmap(ImageUtil.toRoundCorner(arg2, AppUtils.getPixels(12, ReMatchingActivity.this)));
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		
		// Also stored in the shared BattleData, where the opponent's IQ and coins are kept as
		// well.
		BattleData.getInstance().setOponent(participants.get(0));

		/** 获取用户IQ */
		BattleHttpRequestCallback<RecordIQ> recordIQCallback = new BattleHttpRequestCallback<RecordIQ>() {

			@Override
			public void onSuccess(RecordIQ riq) {
				mOponentIQTv.setText(riq.getGameIq() + "");
				BattleData.getInstance().setOpponentBcoin(riq.getBargain());
				BattleData.getInstance().setOpponentIq(riq.getGameIq());
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
			}
		};
		// The opponent's IQ is fetched by uid; on failure the IQ text stays blank and BattleData
		// is not updated.
		BattleModule.getRecordIQ(recordIQCallback, participants.get(0).getRkUid());
	}

	private void prepaireGame(){
		// A join after the ready-go has started must not start a second one.
		if( readyGo != null){
			return;
		}
		// roomCreated is set only by notification 1004. If it has not arrived when the timer
		// fires, the client is disconnected, the user is sent to MainActivity and this screen
		// closes.
		if( ! roomCreated ){
			/** 失败了 */
			Intent intent = new Intent(ReMatchingActivity.this,
					MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			BattleCenter.disconnectInitiative = true;
			BattleClient.getInstance().disConnect();
			ToastUtils.showToast("当前网络状况不太好！请检查网络...",
					ReMatchingActivity.this);
			finish();

		}else{
			mMyAvatarBg.setAnimationFilePath("animation/fight_me.anu");
			mOpponentBg.setAnimationFilePath("animation/fight_opponent.anu");
			int height = getWindowManager().getDefaultDisplay().getHeight();
			int width = getWindowManager().getDefaultDisplay().getWidth();
			// The ready-go animation is centred on the screen; its onFinish is what launches the
			// game.
			readyGo = new AnimationView(this,width/2,height/2,-1,"animation/readygo.anu");
			readyGo.setAnimationListener(new DefAnimationListener(){
				@Override
				public void onFinish() {
					start();
				}
				@Override
				public void onRepeatOver() {
				}
			});
			root.addView(readyGo);
			((BiBiApplication)getApplication()).soundPlayer.playSound("ready go");
		}
	}
	
	private void start(){
		ArrayList<Participant> participants =BattleData.getInstance().getCurrentRoom().getParticipants();
		// Fewer than two room participants means no peer joined. participants.get(0) is taken to
		// be the player, and the opponent is built from the matched pair.
		if(participants.size()< 2){
			/** 如果只有自己，用匹配信息补充对手 */
			Participant par = new Participant();
			par.setNickname(mMatchingPair.getParticipant().getNickname());
			par.setAvatar(Uri.parse(mMatchingPair.getParticipant().getAvatar()));
			par.setRkUid(mMatchingPair.getParticipant().getRkUid());
			
			
			/** 有可能跟我连接的seat id 相同，应该进行处理 */
			int seatId = mMatchingPair.getParticipant().getSeatId();
			String mySeatId = participants.get(0).getSeat_id();
			try{
				// Example: if both seats are 1, the opponent gets seat 2. If the player's seat is
				// not numeric, the pair's seat is kept.
				if( Integer.parseInt(mySeatId) == seatId){
					seatId = 1 + seatId;
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			par.setSeat_id(seatId + "");
			BattleData.getInstance().getCurrentRoom().getParticipants().add(par);
			BattleData.getInstance().setOponent(par);
		}
		
		// The started flag is set before the game is launched.
		BattleCenter.isBattleStarted = true;

		Bundle extras = new Bundle();
		// These extras tell BattleClient the match level and which game package and activity to
		// open.
		extras.putString("rkgk_flag_battle_level",
				BattleData.getInstance().getCurrentMatch().getMatchDemand());
		extras.putInt("flag", 1);
		extras.putString("packagename", DataCenter.getDataCenter()
				.getGamePackage());
		extras.putString("activityname", DataCenter.getDataCenter()
				.getGameActivity());
		extras.putString("action", Intent.ACTION_VIEW);
		BattleClient.getInstance().startGame(extras);
		// This screen is finished once the game launch has been requested.
		finish();
	}
	/**
	 * 处理消息
	 */
	@Override
	public void update(Observable observable, Object data) {

		// Other observers may post unrelated objects; only NotificationItem values are handled.
		if (data == null || !(data instanceof NotificationItem)) {
			return;
		}

		NotificationItem item = (NotificationItem) data;
		switch (item.getType()) {

		// 房间已准备好
		case NotificationItem.TYPE_ROOM_ONROOMCREATE:
			roomCreated = true;
			break;
		// 房间创建失败
		case NotificationItem.TYPE_ROOM_ONROOMCREATEFAILED:
			onRoomCreateFailed((String) item.getMessage());
			break;
		// 有人加入房间
		case NotificationItem.TYPE_ROOM_ONPEERJOINED:
			// For peer joins, the message carries the room and its participant list.
			RoomListener.RoomUpdate room = (RoomListener.RoomUpdate) item.getMessage();
			onPeerJoined(room.getRoom(), room.getParticipants());
			break;
		}
	}
}
