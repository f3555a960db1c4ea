/*
 * Runs the waiting screen of an automatic match. It shows the player's own nickname, IQ and
 * avatar, requests the pairing over HTTP, then connects to the battle socket and waits for room
 * events. Those events arrive through the NotificationCenter observer callback and steer the one
 * shared start runnable: it is posted for 10 seconds after login, moved to 3 seconds when a peer
 * joins, and removed on room failure, disconnect or destroy. When it fires it either gives up,
 * because no room was created, or plays the ready-go animation, whose end launches the game and
 * closes this screen.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import com.gallalia.gk.battle.BattleConnectionListener;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.battle.RoomListener;
import com.gallalia.gk.battle.listener.OnLoginListener;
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
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.model.battle.Step;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.ImageUtil;
import com.gallalia.gk.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * description:自动匹配对战界面
 * 
 * 
 */
public class MatchingBattleActivity extends FatherFragmentActivity implements
		OnLoginListener, Observer {
	private RelativeLayout root;
	private TextView mMyNicknameTv;
	private TextView mOponentNicknameTv;
	private TextView mMyIQTv;
	private TextView mOponentIQTv;
	private ImageView mMyAvatarIv;
	private ImageView mOponentAvatarIv;
	private ImageView innings;
	private AnimationDrawable animationDrawable;
	private AnimationView mMyAvatarBg;
	private AnimationView mOpponentBg;
	private AnimationView readyGo;

	/**
	 * Both start as empty factory objects; mSignUp is replaced in onCreate by the sign-up held in
	 * BattleData, and mMatchingPair is replaced when the pairing request succeeds, after which
	 * start() may read its participant as a fallback opponent.
	 */
	private SignUp mSignUp = GacObject.Factory.create(SignUp.class);
	private MatchingPair mMatchingPair = GacObject.Factory
			.create(MatchingPair.class);

	private Handler handler = new Handler();
	private Runnable mStartGameRunnable;// 用以延时准备开始游戏
	/**
	 * Set only by the TYPE_ROOM_ONROOMCREATE notification and never reset here; prepaireGame reads
	 * it to choose between giving up and starting.
	 */
	private boolean roomCreated = false;// 判断连接服务器成功之后，房间是否创建成功了

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_matching_battle);
		findViews();
		// Paired with deleteObserver in onDestroy; until then every room and socket notification
		// is routed to update().
		NotificationCenter.defaultCenter().addObserver(this);// 注册成为观察类
		mSignUp = BattleData.getInstance().getSignUp();
		// Replaces any opponent left from an earlier battle with an empty Participant, which stays
		// until a peer joins or start() builds one.
		BattleData.getInstance().setOponent(new Participant());
		mStartGameRunnable = new Runnable() {
			@Override
			public void run() {
				prepaireGame();
			}
		};
		initUI();
		// The socket connection is only opened on success, after mMatchingPair is stored, because
		// onLoginSuccess reads the room id and seat count from it; a failed request closes the
		// screen.
		BattleModule
				.getMatchingPair(new BattleHttpRequestCallback<MatchingPair>() {

					@Override
					public void onSuccess(MatchingPair result) {
						ToastUtils.showToast(result.getRoundDesc(),
								MatchingBattleActivity.this);
						BattleData
								.getInstance()
								.getMatchStatus()// status代表当前的状态（对局数，第几个轮次等等）
								.reSet(result.getStep(), result.getRound(),
										result.getInning());
						mMatchingPair = result;
						startBattle();
					}

					@Override
					public void onFailure(int restCode, Throwable throwable) {
						super.onFailure(restCode, throwable);
						finish();
					}

				});

	}


	/**
	 * Only the ACTION_UP of the back key is consumed, so the screen cannot be left with back; the
	 * matching ACTION_DOWN still goes to super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// do nothing
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
    protected void onDestroy() {
    	NotificationCenter.defaultCenter().deleteObserver(this);// 注销成为观察类
    	// Without this the pending runnable could call prepaireGame after the activity is gone;
    	// readyGo is null unless prepaireGame reached its room-created branch.
    	handler.removeCallbacks(mStartGameRunnable);
    	mMyAvatarBg.recycleBitmap();
    	mOpponentBg.recycleBitmap();
    	if(readyGo!=null){
    		readyGo.recycleBitmap();
    	}
		super.onDestroy();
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
		mMyNicknameTv.setText(DataCenter.getDataCenter().getNickname());// 设置昵称
		ImageLoader.getInstance().displayImage(
				DataCenter.getDataCenter().getAvatar(),// 设置头像
				mMyAvatarIv, new ImageLoadingListener() {

					public void onLoadingStarted(String imageUri, View view) {
						Bitmap defaultAvatar = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.rkgk_default_avatar);
						defaultAvatar = ImageUtil.toRoundCorner(defaultAvatar,
								AppUtils.getPixels(12,
										MatchingBattleActivity.this));
						((ImageView) view).setImageBitmap(defaultAvatar);
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView) view)
								.setImageBitmap(ImageUtil
										.toRoundCorner(
												loadedImage,
												AppUtils.getPixels(
														12,
														MatchingBattleActivity.this)));
					}

					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		mMyIQTv.setText("" + DataCenter.getDataCenter().getGameIQ());
		Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(),
				R.drawable.rkgk_default_avatar);
		defaultAvatar = ImageUtil.toRoundCorner(defaultAvatar,
				AppUtils.getPixels(12, MatchingBattleActivity.this));
		mOponentAvatarIv.setImageBitmap(defaultAvatar);
		
			// Picks the round-indicator image by adding each step's inning count to a running
			// total until it exceeds currentBattleNum; the index reached selects the image.
			// Example: three steps of 1 inning each and currentBattleNum 1: i=0 gives 1+0>1 false,
			// total 1; i=1 gives 1+1>1 true, so innings3[1] is shown. Sizes other than 2 or 3, or
			// a battle number at or past the sum, leave the image unchanged.
			GacObjectList<Step> matchInnings = BattleData.getInstance()
					.getSignUp().getProgressInfo();
			int currentBattleNum = BattleData.getInstance().getmCurrentBattleNum();
			int size = matchInnings.size();
			int[] innings3 = { R.drawable.rkgk_star_3_vs_1, // 用以设置对战总局数的界面
					R.drawable.rkgk_star_3_vs_2, R.drawable.rkgk_star_3_vs_3 };

			int[] innings2 = { R.drawable.rkgk_star_2_vs_1,
					R.drawable.rkgk_star_2_vs_2 };
			if (size == 3 || size == 2) {

				int totle = 0;
				for (int i = 0; i < matchInnings.size(); i++) {
					if ((matchInnings.get(i).getInning() + totle) > currentBattleNum) {

						if (size == 3) {
							innings.setImageResource(innings3[i]);
						} else if (size == 2) {
							innings.setImageResource(innings2[i]);
						}
						break;
					}
					totle += matchInnings.get(i).getInning();
				}
			}
		}

	private void startBattle() {
		BattleClient battleClient = BattleClient.getInstance();
		// The login result comes back through onLoginSuccess or onLoginFailed.
		battleClient.registerOnLoginListener(this);// 注册登陆监听器，参加者成功登陆了之后就会进行回调
		battleClient.registerOnConnectChangedListener(// 监听socket发生的变化
				new BattleConnectionListener(this));
		battleClient.connect(mSignUp.getSocketIp(), mSignUp.getSocketPort(),
				mSignUp.getMatchId());
	}

	@Override
	public void onLoginFailed(String cause) {
		BattleCenter
				.backToGameHall(
						this,
						getResources().getString(
								R.string.rkgk_connect_socket_server_failed),
						true);
	}

	@Override
	public void onLoginSuccess() {// 用户登陆成功之后会进行这个方法的回调
		RoomListener roomListener = new RoomListener();
		String roomId = mMatchingPair.getBattleId();
		int roomSeatNum = mMatchingPair.getSeatNum();

		// One RoomListener instance serves as both the update and the status listener; room id and
		// seat count come from the pairing fetched in onCreate.
		RoomConfig roomConfig = new RoomConfig.Builder()
				.setRoomUpdateListener(roomListener)
				.setRoomStatusUpdateListener(roomListener).setRoomId(roomId)
				.setRoomSeatNum(roomSeatNum).build();

		BattleClient.getInstance().startBattle(roomConfig);// 开始对战，roomconfig用于对战的配置

		// 创建一个10秒后执行的runnable，如果到时间还没收到peerjoin消息/房间创建成功，则判定连接超时
		// 10秒後還沒有對手加入,則准備開始遊戲
		handler.postDelayed(mStartGameRunnable, 10000);
		// Until a peer joins, the opponent slot shows a frame animation; the cast requires that
		// resource to inflate to an AnimationDrawable.
		mOponentNicknameTv.setText("");
		mOponentAvatarIv.setImageResource(R.anim.rkgk_matching_avatar);//设置被对方获取之前的动画
		animationDrawable = (AnimationDrawable) mOponentAvatarIv.getDrawable();
		animationDrawable.start();
	}

	private void onRoomCreateFailed(String cause) {// 如果创建房间失败就会进行这个方法的回调
		ToastUtils.showToast(cause, this);
		// Cancels the pending start so it cannot fire after the screen finishes.
		handler.removeCallbacks(mStartGameRunnable);
		finish();

	}

	// 在房间成功创建之后，参加者进入之后，执行的，然后就会收到其他一些信息
	private void onPeerJoined(Room room, List<Participant> participants) {

		// Removing before reposting keeps at most one pending start, so every join restarts a
		// 3-second countdown; this happens before the empty-list check, so even a join with no
		// participants shortens the wait.
		handler.removeCallbacks(mStartGameRunnable);

		// 3秒後開始遊戲
		handler.postDelayed(mStartGameRunnable, 3000);

		if (participants == null || participants.size() == 0) {
			return;
		}

		// Only the first participant in the list is treated as the opponent.
		mOponentNicknameTv.setText(participants.get(0).getNickname());
		ImageLoader.getInstance().displayImage(
				participants.get(0).getAvatar().toString(), mOponentAvatarIv,
				new ImageLoadingListener() {

					public void onLoadingStarted(String imageUri, View view) {
						Bitmap defaultAvatar = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.rkgk_default_avatar);
						defaultAvatar = ImageUtil.toRoundCorner(defaultAvatar,
								AppUtils.getPixels(12,
										MatchingBattleActivity.this));
						mOponentAvatarIv.setImageBitmap(defaultAvatar);
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView) view)
								.setImageBitmap(ImageUtil
										.toRoundCorner(
												loadedImage,
												AppUtils.getPixels(
														12,
														MatchingBattleActivity.this)));
					}

					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		BattleData.getInstance().setOponent(participants.get(0));
		// The opponent's IQ and coins are fetched by their uid; on failure the IQ text stays blank
		// and BattleData keeps whatever values it held.
		BattleModule
				.getRecordIQ(new BattleHttpRequestCallback<RecordIQ>() {

					@Override
					public void onSuccess(RecordIQ result) {
						mOponentIQTv.setText("" + result.getGameIq());
						BattleData.getInstance().setOpponentBcoin(
								result.getBargain());
						BattleData.getInstance().setOpponentIq(
								result.getGameIq());
					}

					@Override
					public void onFailure(int restCode, Throwable throwable) {

					}
				}, participants.get(0).getRkUid());
	}

	private void onPeerLeft(Room room, List<Participant> participants) {
		// 队员离开， 什么也不做
	}


	/**
	 * Runs from the runnable, either after the 10-second login timeout or 3 seconds after a join.
	 */
	private void prepaireGame() {
		// A join after the ready-go has started must not start a second one.
		if (readyGo != null) {
			return;
		}
		// Timeout branch: returns to the main screen in a new task and disconnects the socket,
		// marking the disconnect as started from this side.
		if (!roomCreated) {// 如果获得服务器的消息之后，10秒内还没有创建好房间
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			BattleCenter.disconnectInitiative = true;
			BattleClient.getInstance().disConnect();
			ToastUtils.showToast("当前网络状况不太好！请检查网络...", this);
			
		} else {
			// Starts the fight animations behind both avatars; the ready-go view is created
			// centred at half the display width and height, and its onFinish calls start(), so the
			// game only begins once that animation ends.
			mMyAvatarBg.setAnimationFilePath("animation/fight_me.anu");
			mOpponentBg.setAnimationFilePath("animation/fight_opponent.anu");
			final int height = this.getWindowManager().getDefaultDisplay().getHeight();
			final int width = this.getWindowManager().getDefaultDisplay().getWidth();
			// Once assigned, readyGo makes any later call return at the guard above.
			readyGo = new AnimationView(this,width/2,height/2,-1,"animation/readygo.anu");
			readyGo.setAnimationListener(new DefAnimationListener() {
				@Override
				public void onRepeatOver() {
					// do nothing
				}
				@Override
				public void onFinish() {
					start();
				}
			});
			root.addView(readyGo);
			((BiBiApplication)getApplication()).soundPlayer.playSound("ready go");
		}
	}

	/**
	 * When the room holds fewer than two participants, builds the opponent from the pairing data
	 * instead. Its seat is the pairing seat, bumped by one if it equals the local seat: local "2"
	 * and pairing seat 2 give opponent seat 3; local "1" and pairing seat 2 keep 2. A non-numeric
	 * local seat is logged and the pairing seat is kept. The placeholder's coins and IQ are set to
	 * 0.
	 */
	private void start() {
		ArrayList<Participant> participants = BattleData.getInstance()
				.getCurrentRoom().getParticipants();
		if (participants.size() < 2) {
			Participant participant = new Participant();
			participant.setNickname(mMatchingPair.getParticipant().getNickname());
			participant.setAvatar(Uri.parse(mMatchingPair.getParticipant().getAvatar()));
			participant.setRkUid(mMatchingPair.getParticipant().getRkUid());
			int seatId = mMatchingPair.getParticipant().getSeatId();
			// The first room participant is taken as the local player's entry.
			String mySeatId = participants.get(0).getSeat_id();
			try {
				if (Integer.parseInt(mySeatId) == seatId) {
					seatId += 1;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			participant.setSeat_id(String.valueOf(seatId));
			
			BattleData.getInstance().getCurrentRoom().getParticipants().add(participant);
			BattleData.getInstance().setOponent(participant);
			
			BattleData.getInstance().setOpponentBcoin(0);
			BattleData.getInstance().setOpponentIq(0);
		}

		// Marked started before the game is launched and this screen finishes.
		BattleCenter.isBattleStarted = true;

		Bundle bundle = new Bundle();
		bundle.putString("rkgk_flag_battle_level", BattleData.getInstance()
				.getCurrentMatch().getMatchDemand());
		bundle.putInt("flag", 1);
		bundle.putString("packagename", DataCenter.getDataCenter()
				.getGamePackage());
		bundle.putString("activityname", DataCenter.getDataCenter()
				.getGameActivity());// 填充对战信息的实体类对象
		BattleClient.getInstance().startGame(bundle);// 开始比赛
		finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null && data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			switch (item.getType()) {
			case NotificationItem.TYPE_ROOM_ONROOMCREATE:
				// Only records the creation; the game still waits for the pending runnable.
				roomCreated = true; 
				break;
			case NotificationItem.TYPE_ROOM_ONROOMCREATEFAILED:
				onRoomCreateFailed((String) item.getMessage());
				break;
			case NotificationItem.TYPE_ROOM_ONPEERJOINED:
				// Join and leave notifications carry a RoomListener.RoomUpdate as their message.
				RoomListener.RoomUpdate roomUpdate = (RoomListener.RoomUpdate) item.getMessage();
				onPeerJoined(roomUpdate.getRoom(), roomUpdate.getParticipants());
				break;
				
			case NotificationItem.TYPE_ROOM_ONPEERLEFT:
				RoomListener.RoomUpdate roomUpdate_left = (RoomListener.RoomUpdate) item.getMessage();
				onPeerLeft(roomUpdate_left.getRoom(),
						roomUpdate_left.getParticipants());
				break;
			case NotificationItem.TYPE_SOCKET_DISCONNECT:
			{
				// A socket drop cancels any pending start and closes the screen.
				handler.removeCallbacks(mStartGameRunnable);
				finish();
			}
				break;

			default:
				break;
			}
		}
	}
}
