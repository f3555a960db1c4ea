/*
 * Runs the matchmaking screen of a battle: it connects to the battle socket server, opens a room
 * once login succeeds, shows both players' stats, and then hands off to the game. Room and socket
 * events come in through update() from NotificationCenter and are sent on to onRoomCreateFailed,
 * onPeerJoined and onPeerLeft. A joined peer schedules prepaireGame one second later. That method
 * runs a ready animation and a start-battle request side by side, and whichever finishes second
 * calls start(), using canStartBattle as the shared flag. start() launches the game through
 * BattleClient and closes the screen.
 */
package com.gallalia.gk.app.battle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gallalia.gk.app.SoundClickListener;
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
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.battle.RecordIQ;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.model.battle.StartBattle;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.ImageUtil;
import com.gallalia.gk.widget.ReadyFight;
import com.gallalia.gk.widget.ToastUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MatchingActivity extends FatherFragmentActivity implements
		OnLoginListener, Observer {

	private TextView mMyNicknameTv, mOponentNicknameTv, mMyRecordTv,
			mOponentRecordTv, mMyIQTv, mOponentIQTv, mMatchingTips;

	private TextView mMyBargainTv;
	private TextView mOponentBargainTv;

	private TextView mMyTotalAchivement;
	private TextView mMyAchivement;
	private ImageView mMyAvatarIv, mOponentAvatarIv;
	private RelativeLayout root;
	private AnimationView mMyAvatarBg, mOpponentBg;
	/**
	 * Replaced in onCreate by the SignUp held in BattleData, which supplies the socket address,
	 * match id and seat count.
	 */
	private SignUp mSignUp = GacObject.Factory.create(SignUp.class);
	private Runnable mStartGameRunnable;

	/**
	 * Created on the main thread as a field, so every runnable posted here runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler();

	private TextView mOpponentTotalAchiveMent;

	private TextView mOpponentAchivement;
	private AnimationDrawable animationDrawable;
	private LinearLayout achiveLayout;

	// The game starts once both the ready animation and the start request have finished
	private boolean canStartBattle = false;
	
	/**
	 * True until a peer joins. While it stays true, Back leaves the screen and a departing peer
	 * restarts matching; after a join, both are ignored.
	 */
	private boolean canCancel = true;

	private TextView mMyAchiveTip;

	private AnimationView readyGo;
	
	/**
	 * Empty means there is no task text, so start() shows no task toast.
	 */
	private String taskDesc = "";
	private Drawable[] taskDescDrawable;
	/**
	 * Kept parallel with taskDescDrawable: the name at index i picks the drawable at index i for
	 * Html image tags.
	 */
	private String[] taskDescIcon = { "bcoin", "gold", "master_score" };
	
	private ReadyFight readyFight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_matching);
		findViews();
		NotificationCenter.defaultCenter().addObserver(this);
		// The opponent is reset to an empty Participant so no earlier match's opponent data stays
		// in BattleData before a peer joins.
		mSignUp = BattleData.getInstance().getSignUp();
		BattleData.getInstance().setOponent(new Participant());

		mStartGameRunnable = new Runnable() {
			@Override
			public void run() {
				prepaireGame();
			}
		};
		// initUI must run before startBattle, because login callbacks write to the views found and
		// set up here.
		initUI();
		startBattle();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on ACTION_UP and always consumed, so the screen is never closed by the
		// default back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (canCancel) {
				BattleCenter.backToGameHall(this, getResources().getString(
						R.string.rkgk_back_to_game_hall), true);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onDestroy() {
		// The observer is removed and the pending start is cancelled so that no room event or
		// delayed prepaireGame reaches a destroyed activity.
		NotificationCenter.defaultCenter().deleteObserver(this);
		handler.removeCallbacks(mStartGameRunnable);
		mMyAvatarBg.recycleBitmap();
		mOpponentBg.recycleBitmap();
		if (readyFight != null) {
			readyFight.recycleBitmap();
		}
		super.onDestroy();
	}

	private void findViews() {
		root = (RelativeLayout) findViewById(R.id.root);
		mMyNicknameTv = (TextView) findViewById(R.id.my_nickname);
		mOponentNicknameTv = (TextView) findViewById(R.id.oponent_nickname);
		mMyRecordTv = (TextView) findViewById(R.id.my_record);
		mOponentRecordTv = (TextView) findViewById(R.id.oponent_record);
		mMyIQTv = (TextView) findViewById(R.id.my_iq);
		mOponentIQTv = (TextView) findViewById(R.id.oponent_iq);
		mMatchingTips = (TextView) findViewById(R.id.matching_tips);
		mMyBargainTv = (TextView) findViewById(R.id.my_bargain);
		mOponentBargainTv = (TextView) findViewById(R.id.oponent_bargain);
		mMyAchivement = (TextView) findViewById(R.id.my_achivement);
		mMyTotalAchivement = (TextView) findViewById(R.id.my_total_achivement);
		mOpponentAchivement = (TextView) findViewById(R.id.opponent_achivement);
		mOpponentTotalAchiveMent = (TextView) findViewById(R.id.opponent_total_achivement);
		mMyAchiveTip = (TextView) findViewById(R.id.my_achive_tip);

		achiveLayout = (LinearLayout) findViewById(R.id.achive_ll);
		mMyAvatarIv = (ImageView) findViewById(R.id.my_avatar);
		mOponentAvatarIv = (ImageView) findViewById(R.id.oponent_avatar);

		mMyAvatarBg = (AnimationView) findViewById(R.id.my_avatar_bg);
		mOpponentBg = (AnimationView) findViewById(R.id.oponent_avatar_bg);

		// 0.8 is the base scale; initUI raises it to 1.2 when mOrientation is 1.
		mMyAvatarBg.setScale(0.8f);
		mOpponentBg.setScale(0.8f);


	}

	private void initUI() {
		mMatchingTips.setVisibility(View.GONE);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rkgk_default_avatar);
		// Corners are rounded with a 12 dp radius converted to pixels, the same radius the image
		// loader listener uses, so default and loaded avatars look alike.
		bitmap = ImageUtil.toRoundCorner(bitmap, AppUtils.getPixels(12, this));
		mMyAvatarIv.setImageBitmap(bitmap);
		mOponentAvatarIv.setImageBitmap(bitmap);

		mMyNicknameTv.setText(DataCenter.getDataCenter().getNickname());
		ImageLoader.getInstance().displayImage(
				DataCenter.getDataCenter().getAvatar(), mMyAvatarIv,
				mImageLoadingListener);
		mMyBargainTv.setText(GKTools.int2GoldString(DataCenter.getDataCenter()
				.getbCoin()));

		// Fetches the local player's record by the player's uid and overwrites the bargain value
		// shown just above from DataCenter. On failure the earlier values stay as they are.
		BattleModule.getRecordIQ(new BattleHttpRequestCallback<RecordIQ>() {
			@Override
			public void onSuccess(RecordIQ result) {
				mMyRecordTv.setText(String.format(getResources().getString(
						R.string.rkgk_battle_record),
						result.getChampionNum(), result.getNonChampionNum()));
				mMyIQTv.setText("" + result.getGameIq());
				mMyBargainTv.setText("" + result.getBargain());

				mMyAchivement.setText("" + result.getAchivement());
				mMyTotalAchivement.setText("" + result.getTotalAchivement());
				mMyAchiveTip.setText("已获" + result.getAchivement() + "个成就");
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
			}
		}, BattleClient.getInstance().getPlayer().getRkUid());
		
		initTaskDrawable();

		// A tap shows the achievement tip for one second. A second tap while it is visible posts
		// nothing, so only one hide runnable is pending at a time.
		achiveLayout.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				if (mMyAchiveTip.getVisibility() == View.GONE) {
					mMyAchiveTip.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mMyAchiveTip.setVisibility(View.GONE);
						}
					}, 1000);
				}
			}
		});

		if (mOrientation == 1) {
			mMyAvatarBg.setScale(1.2f);
			mOpponentBg.setScale(1.2f);
		}

		// A zero-size SurfaceView is added to the root layout. It takes no space on screen.
		SurfaceView sv = new SurfaceView(this);
		root.addView(sv, new RelativeLayout.LayoutParams(0, 0));

	}

	private void startBattle() {
		BattleClient bc = BattleClient.getInstance();
		// The listeners are registered before connect() so that a login result is not missed.
		bc.registerOnLoginListener(this);
		bc.registerOnConnectChangedListener(new BattleConnectionListener(this));
		bc.connect(mSignUp.getSocketIp(), mSignUp.getSocketPort(),
				mSignUp.getMatchId());
	}

	@Override
	public void onLoginFailed(String cause) {
		BattleCenter.backToGameHall(this, getResources().getString(
				R.string.rkgk_connect_socket_server_failed), true);
		// Unregistered after handling so that a later login event does not call back into this
		// activity.
		BattleClient.getInstance().registerOnLoginListener(null);
	}

	@Override
	public void onLoginSuccess() {
		BattleClient.getInstance().registerOnLoginListener(null);
		RoomListener rl = new RoomListener();
		// A null room id is passed with the seat count from SignUp. This method is also called
		// again from onPeerLeft to start a fresh match.
		String roomId = null;
		int roomSeatNum = mSignUp.getBattlePlayerNum();
		RoomConfig.Builder builder = new RoomConfig.Builder()
				.setRoomUpdateListener(rl).setRoomStatusUpdateListener(rl)
				.setRoomId(roomId).setRoomSeatNum(roomSeatNum);
		RoomConfig config = builder.build();
		BattleClient.getInstance().startBattle(config);
		mMatchingTips.setVisibility(View.VISIBLE);
		mMatchingTips
				.setText(getResources().getString(R.string.rkgk_matching_tips));

		mOponentNicknameTv.setText("");
		// The opponent avatar becomes a frame animation while waiting for a match; a joining
		// peer's avatar replaces it through the image loader.
		mOponentAvatarIv.setImageResource(R.anim.rkgk_matching_avatar);
		animationDrawable = (AnimationDrawable) mOponentAvatarIv.getDrawable();
		animationDrawable.start();
	}

	private void onRoomCreateFailed(String cause) {
		ToastUtils.showToast(cause, this);
		finish();
	}

	private void onPeerJoined(Room room, List<Participant> participants) {
		// Cancel is disabled and the start is scheduled before the empty-list check, so the game
		// still starts one second later even when no participant data came with the event.
		canCancel = false;
		handler.postDelayed(mStartGameRunnable, 1000);
		if (participants == null || participants.size() == 0) {
			return;
		}

		// Only the first participant is used as the opponent.
		mOponentNicknameTv.setText(participants.get(0).getNickname());
		ImageLoader.getInstance().displayImage(
				participants.get(0).getAvatar().toString(), mOponentAvatarIv,
				mImageLoadingListener);
		BattleData.getInstance().setOponent(participants.get(0));
		mMatchingTips.setText(getResources().getString(
				R.string.rkgk_matching_success_tips));
		BattleModule.getRecordIQ(new BattleHttpRequestCallback<RecordIQ>() {
			@Override
			public void onSuccess(RecordIQ result) {
				mMatchingTips.setText(getResources().getString(
						R.string.rkgk_matching_success_final_tips_2));
				mOponentRecordTv.setText(String.format(getResources().getString(
						R.string.rkgk_battle_record),
						result.getChampionNum(), result.getNonChampionNum()));
				mOponentIQTv.setText("" + result.getGameIq());
				mOponentBargainTv.setText("" + result.getBargain());

				mOpponentAchivement.setText("" + result.getAchivement());
				mOpponentTotalAchiveMent.setText(""
						+ result.getTotalAchivement());

				// The opponent's bargain and IQ are kept in BattleData; prepaireGame later takes
				// the battle's demand from the stored bargain.
				BattleData.getInstance()
						.setOpponentBcoin(result.getBargain());
				BattleData.getInstance().setOpponentIq(result.getGameIq());
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
			}
		}, participants.get(0).getRkUid());
	}

	private void onPeerLeft(Room room, List<Participant> participants) {
		// Only handled while cancelling is still allowed. Once a peer has joined, canCancel is
		// false and a leave changes nothing here.
		if(canCancel){
			mOponentRecordTv.setText("");
			mOponentIQTv.setText("");
			mOponentBargainTv.setText("");

			// Achievement counts go back to "0" rather than empty text, unlike the other opponent
			// fields.
			mOpponentAchivement.setText("0");
			mOpponentTotalAchiveMent.setText("0");
			handler.removeCallbacks(mStartGameRunnable);
			BattleData.getInstance().setOponent(new Participant());
			// Re-enters the matching flow by building and starting a new room, as after the first
			// login.
			onLoginSuccess();
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// Anything other than a NotificationItem is ignored. Each type below expects its own
		// message class: a String for room creation failure and a RoomUpdate for peer events.
		if (data == null || !(data instanceof NotificationItem)) {
			return;
		}

		NotificationItem ni = (NotificationItem) data;
		switch (ni.getType()) {
		case NotificationItem.TYPE_ROOM_ONROOMCREATEFAILED:
			String cause = (String) ni.getMessage();
			onRoomCreateFailed(cause);
			break;
		case NotificationItem.TYPE_ROOM_ONPEERJOINED:
			RoomListener.RoomUpdate ru = (RoomListener.RoomUpdate) ni.getMessage();
			onPeerJoined(ru.getRoom(), ru.getParticipants());
			break;
		case NotificationItem.TYPE_ROOM_ONPEERLEFT:
			ru = (RoomListener.RoomUpdate) ni.getMessage();
			onPeerLeft(ru.getRoom(), ru.getParticipants());
			break;
		case NotificationItem.TYPE_SOCKET_DISCONNECT:
			 // The pending start is cancelled first so a scheduled prepaireGame cannot run after
			 // the socket drops.
			 handler.removeCallbacks(mStartGameRunnable);
			 finish();
			 break;
		default:
			break;
		}
	}

	private void prepaireGame() {
		// A second join must not start a second ready animation and start request.
		if (readyFight != null) {
			return;
		}
		showAnimation();

		BattleModule.startBattle(new BattleHttpRequestCallback<StartBattle>() {
			@Override
			public void onSuccess(StartBattle result) {
				
				// A stored opponent bcoin of 0 is left as it is, so the deduction only happens
				// once a nonzero value came from the opponent's record. For example, 500 with a
				// demand of 100 becomes 400.
				if(BattleData.getInstance().getOpponentBcoin()!=0){
					BattleData.getInstance().setOpponentBcoin(BattleData.getInstance().getOpponentBcoin() - result.getDemandNum());
				}
				
				// Whichever of this callback and the animation's onfinish comes second sees
				// canStartBattle true and calls start(). For example, if the animation ends first,
				// it only sets the flag, and this callback then starts the game.
				if (canStartBattle)
					start();
				// A null or empty task description from the server leaves taskDesc empty, so no
				// task toast is shown.
				if (result.getGameTaskDesc()!=null && !result.getGameTaskDesc().equals("")) {
					taskDesc = result.getGameTaskDesc();
				}
				 
				canStartBattle = true;
			}
		}, BattleData.getInstance().getCurrentRoom().getRoomId());
	}
	
	private void showAnimation(){
		// Assigning readyFight here also arms the guard at the top of prepaireGame.
		readyFight = new ReadyFight(this);
		readyFight.setOnFinishListener(new ReadyFight.OnFinishListener() {
			
			@Override
			public void onfinish() {
				if (canStartBattle){
					start();
				}
				canStartBattle = true;
			}
		});
		root.addView(readyFight);
		((BiBiApplication) (getApplication())).soundPlayer.playSound("ready go");
	}

	/**
	 * The bundle carries the match level, a flag of 1, and the game package, activity and battle
	 * version from DataCenter; BattleClient.startGame receives all of them.
	 */
	private void start() {

		BattleCenter.isBattleStarted = true;
		Bundle bundle = new Bundle();
		bundle.putInt("rkgk_flag_battle_level", BattleData.getInstance()
				.getCurrentMatch().getMatchLevel());
		bundle.putInt("flag", 1);
		bundle.putString("packagename", DataCenter.getDataCenter()
				.getGamePackage());
		bundle.putString("activityname", DataCenter.getDataCenter()
				.getGameActivity());
		bundle.putInt("battleversion", DataCenter.getDataCenter().getGameBattleVersion());
		BattleClient.getInstance().startGame(bundle);
		// The activity finishes right after launching the game. The toast below is still posted on
		// the handler one second later.
		finish();
		
		if(!taskDesc.equals("")){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// taskDesc is parsed as HTML, and its image tags are resolved by imageGetter.
					// The toast is shown with a duration of 3000.
					ToastUtils.showToast
					(Html.fromHtml(taskDesc, imageGetter, null),
							MatchingActivity.this, 3000);
					
				}
			}, 1000);
		}
	}

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// On a failed load the target view gets the rounded default avatar, so a bad URL
			// leaves the placeholder rather than an empty view.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.rkgk_default_avatar);
			bitmap = ImageUtil.toRoundCorner(bitmap,
					AppUtils.getPixels(12, MatchingActivity.this));
			((ImageView) view).setImageBitmap(bitmap);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(ImageUtil.toRoundCorner(
					loadedImage,
					AppUtils.getPixels(12, MatchingActivity.this)));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// Returns null for any source not listed in taskDescIcon. taskDescDrawable must
			// already be filled by initTaskDrawable, which initUI calls.
			Drawable d = null;
			for (int i = 0; i < taskDescIcon.length; i++) {
				if (source.equals(taskDescIcon[i])) {
					d = taskDescDrawable[i];
					break;
				}
			}
			return d;
		}
	};

	private void initTaskDrawable() {

		Drawable bcoinDrawable = getResources().getDrawable(
				R.drawable.rkgk_bcoin_icon);
		Drawable ingotDrawable = getResources().getDrawable(
				R.drawable.rkgk_ingot_icon_nowith_bg);
		Drawable mScoreDrawable = getResources()
				.getDrawable(R.drawable.rkgk_master_score_icon);
		
		// Bounds are set explicitly, because Html draws image spans at the drawable's bounds; each
		// icon is 16 dp square.
		int length = AppUtils.getPixels(16, this);
		bcoinDrawable.setBounds(0, 0, length, length);
		ingotDrawable.setBounds(0, 0, AppUtils.getPixels(16,this),
				AppUtils.getPixels(16,this));
		mScoreDrawable.setBounds(0, 0, length, length);
		
		taskDescDrawable = new Drawable[] { bcoinDrawable, ingotDrawable,
				mScoreDrawable };
	}
}
