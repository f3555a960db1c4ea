/*
 * A waiting screen for a tournament match: it shows the player's own profile, connects to the
 * battle socket server and, after login, opens a two-seat room and waits for an opponent. Room
 * events arrive as NotificationCenter items through update(). A peer joining locks the sign-out
 * controls, shows the opponent and schedules prepaireGame one second later; a peer leaving undoes
 * this and asks for a new room. prepaireGame either falls back to MainActivity when no
 * room-created notice has arrived, or plays a ready-go animation whose end calls start() to launch
 * the game. The flags roomCreated and canCancel, and the handler's pending mStartGameRunnable, are
 * shared by these callbacks.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.gallalia.gk.defanimation.DefAnimationListener;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.battle.MatchingPair;
import com.gallalia.gk.model.battle.RecordIQ;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.model.battle.Step;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.ImageUtil;
import com.gallalia.gk.widget.ToastUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnLoginListener to get the socket login result and Observer to get room and socket
 * notifications from NotificationCenter.
 */
public class CompliancePrepare extends FatherFragmentActivity implements OnLoginListener, Observer {

    private TextView mMyNicknameTv;
    private TextView mOponentNicknameTv;
    private TextView mMyIQTv;
    private TextView mOponentIQTv;
    private TextView mMyRecord;
    private TextView mOpponentRecord;
    private TextView mReward;
    private TextView mRule;
    private Button mSignOut;

    private MatchingPair mMatchingPair = GacObject.Factory.create(MatchingPair.class);
    /**
     * Replaced in onCreate by the sign-up held in BattleData, which supplies the socket address,
     * match id, reward list and inning count used below.
     */
    private SignUp mSignUp = GacObject.Factory.create(SignUp.class);
    /**
     * Created during field initialisation on the activity's thread, so the delayed start runnable
     * later runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set only by the room-created notification; prepaireGame reads it to decide between starting
     * and bailing out.
     */
    private boolean roomCreated = false;
    /**
     * While false (from peer join until peer leave) the back key is swallowed without leaving.
     */
    private boolean canCancel = true;
    private RelativeLayout root;

    // 对战双方头像 和 背景动画
    private ImageView mMyAvatarIv;
    private ImageView mOponentAvatarIv;
    private AnimationView mMyAvatarBg;
    private AnimationView mOpponentBg;
    private Bitmap defaultAvatar;
    private AnimationView readyGo;		// ready go 动画

    /**
     * Holds the frame animation shown on the opponent avatar while waiting; it is started in
     * onLoginSuccess.
     */
    private AnimationDrawable animationDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rkgk_matching_compliance);

        // Must run before initUI and the listeners, which all write into these views.
        findViews();

        // Read before initUI, because initUI indexes the first entries of the reward list and
        // progress info.
        mSignUp = BattleData.getInstance().getSignUp();

        // 注册Notification的监听 (房间创建结果通知，房间更新通知，对方加入房间/退出房间通知)
        NotificationCenter.defaultCenter().addObserver(this);
        // 匹配之前，初始化BattleData中的对手信息
        BattleData.getInstance().setOponent(new Participant());

        initUI();

        // Built before startBattle so that a peer-joined event always has a runnable to post;
        // onPeerLeft, the disconnect notice and onDestroy remove it.
        mStartGameRunnable = new Runnable() {

            @Override
            public void run() {
                prepaireGame();
            }
        };

        // 连接 Socket 服务器
        startBattle();
    }

    private void findViews() {
        root = (RelativeLayout) findViewById(R.id.root);

        mMyNicknameTv = (TextView) findViewById(R.id.my_nickname);
        mOponentNicknameTv = (TextView) findViewById(R.id.opponent_nickname);

        mMyIQTv = (TextView) findViewById(R.id.my_iq);
        mOponentIQTv = (TextView)findViewById(R.id.opponent_iq);

        mMyRecord = (TextView) findViewById(R.id.my_record);
        mOpponentRecord = (TextView) findViewById(R.id.oponent_record);

        mReward = (TextView) findViewById(R.id.reward);
        mRule = (TextView) findViewById(R.id.rule);
        mSignOut = (Button) findViewById(R.id.sign_out);

        mMyAvatarIv = (ImageView) findViewById(R.id.my_avatar);
        mOponentAvatarIv = (ImageView) findViewById(R.id.oponent_avatar);
        mMyAvatarBg = (AnimationView) findViewById(R.id.my_avatar_bg);
        mOpponentBg = (AnimationView) findViewById(R.id.oponent_avatar_bg);
    }

    private void initUI() {

        // The fallback avatar is decoded once and rounded with a radius from
        // AppUtils.getPixels(12, this); the same bitmap is reused for both players.
        defaultAvatar = ImageUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(),
                R.drawable.rkgk_default_avatar), AppUtils.getPixels(12, this));
        mMyNicknameTv.setText(DataCenter.getDataCenter().getNickname());
        // Loads asynchronously: the rounded default shows while loading, the loaded image is
        // rounded on success, and on failure the default simply stays.
        ImageLoader.getInstance().displayImage(DataCenter.getDataCenter().getAvatar(), mMyAvatarIv, new ImageLoadingListener(){

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView)view).setImageBitmap(ImageUtil.toRoundCorner(loadedImage, AppUtils.getPixels(12, CompliancePrepare.this)));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ((ImageView)view).setImageBitmap(defaultAvatar);
            }
        });
        // 获取自己的战绩和IQ
        BattleModule.getRecordIQ(new BattleHttpRequestCallback<RecordIQ>(){

            @Override
            public void onSuccess(RecordIQ result) {
                // Fills the record template with champion and non-champion counts; a failed
                // request leaves the record and IQ fields untouched.
                String record = String.format(getResources().getString(R.string.rkgk_battle_record),
                        result.getChampionNum(), result.getNonChampionNum());
                mMyRecord.setText(record);

                mMyIQTv.setText(""+result.getGameIq());

            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                // 暂不做任何处理
            }

        }, BattleClient.getInstance().getPlayer().getRkUid());
        // The opponent shows the default avatar until a peer joins.
        mOponentAvatarIv.setImageBitmap(defaultAvatar);

        // 获取排在列表第一的金币奖励
        String rewardtxt = mSignUp.getMatchReward().get(0).replace("金币", "");
        // Example: a first reward of "500金币" becomes "500" after the replace; each digit then gets
        // an image span.
        SpannableStringBuilder builder = new SpannableStringBuilder(rewardtxt);
        Bitmap bitmap;
        Bitmap resizeBitmap;
        int index;
        Matrix matrix = new Matrix();
        // Every digit image is shrunk to half its width and height.
        matrix.setScale(0.5f, 0.5f);

        // Characters that are not digits are left as plain text inside the builder.
        for (int j = 0; j < rewardtxt.length(); j++) {
            char number = rewardtxt.charAt(j);
            if (number >= '0' && number <= '9') {
                // Example: the character '5' gives index 5, so the resource id used is the
                // constant plus 5.
                index = Integer.parseInt(String.valueOf(number));
                // 数字图片资源按 0-9 连续排列
                bitmap = BitmapFactory.decodeResource(getResources(),
                        2130837802 + index);
                // Creates a scaled copy through the matrix; the decoded source is not reused
                // afterwards.
                resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                // The span covers exactly the one character [j, j+1), so the digit is drawn as an
                // image in its place.
                builder.setSpan(new ImageSpan(this, resizeBitmap), j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Appending keeps whatever text the layout already put in the reward view in front of the
        // reward.
        mReward.append(builder);


        // 获取当前比赛的总局数
        int totleBattles = mSignUp.getProgressInfo().get(0).getInning();
        // Wins needed are a majority by integer division: 5 innings gives 5/2+1 = 3, and 4 innings
        // also gives 3.
        mRule.setText("获胜条件:"+totleBattles+"局"+(totleBattles/2+1)+"胜");

        //  点击事件
        mSignOut.setOnClickListener(new SoundClickListener() {

            @Override
            public void onSoundClick(View v) {
                // Goes through backToHall, the same path the back key uses.
                backToHall();
            }
        });

    }

    // 请求对阵配对信息
    private volatile boolean stop = false;
    /**
     * Runs on a background thread; stop is volatile because it is written by callbacks and by
     * backToHall outside that loop.
     */
    private AsyncTask<String, Integer, MatchingPair> mGetPairTask;
    /**
     * Polls the pairing request roughly every 2000 ms until a callback sets stop, then
     * onPostExecute calls startBattle.
     */
    private void getMatchingPair() {
        mGetPairTask = new AsyncTask<String, Integer, MatchingPair>() {

            @Override
            protected MatchingPair doInBackground(String... params) {
                // Each pass issues a fresh request without waiting for the previous reply, so
                // several requests can be outstanding at once.
                while(!stop) {
                    BattleModule.getCompliancePair(new BattleHttpRequestCallback<MatchingPair>() {

                        @Override
                        public void onSuccess(MatchingPair result) {
                            // Success ends polling and keeps the pair that doInBackground will
                            // return.
                            stop = true;
                            mMatchingPair = result;
                        }

                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                            // 12021 时继续轮询，其他错误则停止
                            if (restCode!= 12021){
                                stop = true;
                                super.onFailure(restCode, throwable);
                            }
                        }
                    });

                    try {
                        // An interrupt is only printed; the loop still re-checks stop and carries
                        // on.
                        TimeUnit.MILLISECONDS.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Returns whatever pair is held when the loop ends, which is the initial factory
                // object if no success arrived.
                return mMatchingPair;
            }

            @Override
            protected void onPostExecute(MatchingPair result) {
                // Runs on the UI thread once the loop has stopped, for success and error alike.
                startBattle();
            }
        };

        mGetPairTask.execute();
    }

    /**
     * Sends the sign-out request, then closes this screen at once and opens MainActivity without
     * waiting for the reply.
     */
    private void backToHall() {
        // 退出比赛
        BattleModule.signOutCompliance(new BattleHttpRequestCallback<GacRestObject>() {

            @Override
            public void onSuccess(GacRestObject result) {
                // 退赛成功
                if (!BattleData.getInstance().getCurrentMatch().getMatchDemand().equals("免费")) {
                    ToastUtils.showToast(String.format(getResources().getString(R.string.rkgk_signout_tips),
                            BattleData.getInstance().getCurrentMatch().getMatchDemand()), CompliancePrepare.this);
                }
            }
        }, BattleData.getInstance().getSignUp().getMatchId());
        // Finishing before the response arrives means the success toast is shown with this
        // finishing activity as its context.
        finish();
        // Ends any running pairing loop on its next check.
        stop = true;
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key release is always reported as handled, so the default back behaviour never
        // runs; only release triggers leaving, and only while canCancel is true.
        boolean result = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
            if (canCancel) {
                backToHall();
            }
        } else {
            // Every key other than a back release, including the back press itself, gets normal
            // handling.
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // 移除订阅的Notification
        NotificationCenter.defaultCenter().deleteObserver(this);
        // Prevents prepaireGame from running after the activity is gone.
        handler.removeCallbacks(mStartGameRunnable);

        // 内存释放
        mMyAvatarBg.recycleBitmap();
        mOpponentBg.recycleBitmap();
        if (readyGo != null) {
            readyGo.recycleBitmap();
        }

        super.onDestroy();
    }

    /********************************************* 联网对战相关的实现 *******************************************/

    /**
     * 以长连接的方式，先连接游戏服务器，然后登录
     */
    private void startBattle() {
        // Login results come back through onLoginSuccess or onLoginFailed on this instance; the
        // match id is sent along with the server IP and port.
        BattleClient client = BattleClient.getInstance();
        client.registerOnLoginListener(this);
        client.registerOnConnectChangedListener(new BattleConnectionListener(this));
        client.connect(mSignUp.getSocketIp(),
                mSignUp.getSocketPort(), mSignUp.getMatchId());
    }

    @Override
    public void onLoginFailed(String cause) {
        // Any login failure sends the player back to the hall with the socket-connect failure
        // message.
        BattleCenter.backToGameHall(CompliancePrepare.this,
                getResources().getString(R.string.rkgk_connect_socket_server_failed),
                true);
    }

    @Override
    public void onLoginSuccess() {
        // 构造一个房间配置
        RoomListener roomListener = new RoomListener(); // 房间监听器
        // A null room id with two seats; the same RoomListener serves as both update and status
        // listener, and the events handled in update() carry RoomListener.RoomUpdate payloads.
        RoomConfig roomConfig = new RoomConfig.Builder()
                .setRoomUpdateListener(roomListener)
                .setRoomStatusUpdateListener(roomListener)
                .setRoomId(null)
                .setRoomSeatNum(2)
                .build();

        // 创建1v1房间，或等待他人进入房间
        BattleClient.getInstance().startBattle(roomConfig);

        // Also runs from onPeerLeft, where it clears the departed opponent's nickname.
        mOponentNicknameTv.setText("");
        mOponentAvatarIv.setImageResource(R.anim.rkgk_matching_avatar);
        // The cast relies on the resource set just above being a frame animation.
        animationDrawable = (AnimationDrawable) mOponentAvatarIv.getDrawable();
        animationDrawable.start();
    }

    /**
     * Shows the failure cause and closes the screen without going through the sign-out request.
     */
    private void onRoomCreateFailed(String cause) {

        ToastUtils.showToast(cause, this);

        finish();
    }

    private Runnable mStartGameRunnable;
    /**
     * Handles a peer entering the room: it locks leaving, schedules the start, and fills in the
     * opponent's profile.
     */
    private void onPeerJoined(Room room, final List<Participant> participants) {
        // 对方已进入房间
        // 把可以取消的标志设置为false
        canCancel = false;
        mSignOut.setVisibility(View.INVISIBLE);

        // 对方进入房间后，延时1秒准备开始游戏
        handler.postDelayed(mStartGameRunnable, 1000);

        // The start has already been scheduled, so even without participant data the game
        // preparation still runs after one second.
        if (participants == null || participants.size() == 0) {
            return;
        }

        // The first participant in the list is treated as the opponent.
        mOponentNicknameTv.setText(participants.get(0).getNickname());
        ImageLoader.getInstance().displayImage(participants.get(0).getAvatar().toString(), mOponentAvatarIv, new ImageLoadingListener(){

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                ((ImageView) view).setImageBitmap(ImageUtil.toRoundCorner(loadedImage,
                        AppUtils.getPixels(12, CompliancePrepare.this)));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Writes through the field, which refers to the same view passed to the listener.
                mOponentAvatarIv.setImageBitmap(defaultAvatar);
            }
        });

        // Replaces the empty Participant that onCreate placed in BattleData.
        BattleData.getInstance().setOponent(participants.get(0));

        // Same record request as for the player, keyed by the opponent's uid; on success it also
        // stores the opponent's coin count and IQ.
        BattleModule.getRecordIQ(new BattleHttpRequestCallback<RecordIQ>(){

            @Override
            public void onSuccess(RecordIQ result) {
                String record = String.format(getResources().getString(
                        R.string.rkgk_battle_record),
                        result.getChampionNum(), result.getNonChampionNum());
                mOponentIQTv.setText(""+result.getGameIq());
                mOpponentRecord.setText(record);

                // 储存对手金币数和IQ数
                BattleData.getInstance().setOpponentBcoin(result.getBargain());
                BattleData.getInstance().setOpponentIq(result.getGameIq());
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                // 暂不做任何处理
            }

        }, participants.get(0).getRkUid());
    }

    /**
     * Reverses onPeerJoined: leaving is allowed again, the opponent's fields are cleared and the
     * pending start is cancelled.
     */
    private void onPeerLeft(Room room, List<Participant> participants) {
        // 对方已离开房间
        // 把可以取消的标志设置回 true
        canCancel = true;
        mSignOut.setVisibility(View.VISIBLE);
        mOpponentRecord.setText("");
        mOponentIQTv.setText("");

        // 取消开始游戏，清除对手信息后重新等待
        handler.removeCallbacks(mStartGameRunnable);
        BattleData.getInstance().setOponent(new Participant());
        // Re-running the login handler asks for a new room and restarts the waiting animation.
        onLoginSuccess();
    }

    /**
     * 准备开始游戏，对方进入房间后延时调用
     */
    private void prepaireGame() {
        // If the room-created notice has not arrived within the one-second delay after a peer
        // joined, the battle is treated as failed.
        if (!roomCreated) {
            // 没有得到 房间已创建 的通知时，按照对战失败处理，退出对战
            // 自动跳回首页
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // 退出对战，表示对战已结束
            BattleCenter.disconnectInitiative = true;
            BattleClient.getInstance().disConnect();
            ToastUtils.showToast("当前网络状况不太好！请检查网络...", this);
        } else {
            // Both avatar backgrounds switch to the fight animations before ready-go plays.
            mMyAvatarBg.setAnimationFilePath("animation/fight_me.anu");
            mOpponentBg.setAnimationFilePath("animation/fight_opponent.anu");
            int height = getWindowManager().getDefaultDisplay().getHeight();
            int width = getWindowManager().getDefaultDisplay().getWidth();
            // Centred on screen: for a 1080 by 1920 display the arguments are 540 and 960.
            readyGo = new AnimationView(CompliancePrepare.this, width/2, height/2, -1, "animation/readygo.anu");
            readyGo.setAnimationListener(new DefAnimationListener(){

                @Override
                public void onFinish() {
                    // The game launches only after the ready-go animation finishes.
                    start();
                }

                @Override
                public void onRepeatOver() {
                }
            });
            root.addView(readyGo);

            //播放音效
            ((BiBiApplication) getApplication()).soundPlayer.playSound("ready go");
        }
    }

    /**
     * 构造信息包，拉起游戏
     */
    private void start() {

        // Set before the game is launched; this is the only point where this screen marks a battle
        // as started.
        BattleCenter.isBattleStarted = true;
        Bundle bundle = new Bundle();
        // Carries the match demand, a flag of 1, the game's package and activity names, and
        // ACTION_VIEW for BattleClient.startGame.
        bundle.putString("rkgk_flag_battle_level", BattleData.getInstance().getCurrentMatch().getMatchDemand());
        bundle.putInt("flag", 1);
        bundle.putString("packagename", DataCenter.getDataCenter().getGamePackage());
        bundle.putString("activityname", DataCenter.getDataCenter().getGameActivity());
        bundle.putString("action", Intent.ACTION_VIEW);
        BattleClient.getInstance().startGame(bundle);
        // Closes this screen once the game has been handed off.
        finish();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Payloads that are not NotificationItems are ignored, and so are types not listed below.
        if (data != null && data instanceof NotificationItem) {
            NotificationItem item = (NotificationItem)data;
            switch (item.getType()) {
            case NotificationItem.TYPE_ROOM_ONROOMCREATE:
                // Only records the fact; prepaireGame acts on it later.
                roomCreated = true;
                break;
            case NotificationItem.TYPE_ROOM_ONROOMCREATEFAILED:
                // For a failed room creation the message is a String; for peer events it is a
                // RoomListener.RoomUpdate.
                String cause = (String)item.getMessage();
                onRoomCreateFailed(cause);
                break;
            case NotificationItem.TYPE_ROOM_ONPEERJOINED:
                RoomListener.RoomUpdate roomUpdate = (RoomListener.RoomUpdate)item.getMessage();
                onPeerJoined(roomUpdate.getRoom(), roomUpdate.getParticipants());
                break;
            case NotificationItem.TYPE_ROOM_ONPEERLEFT:
                RoomListener.RoomUpdate roomUpdate_left = (RoomListener.RoomUpdate) item.getMessage();
                onPeerLeft(roomUpdate_left.getRoom(), roomUpdate_left.getParticipants());
                break;
            case NotificationItem.TYPE_SOCKET_DISCONNECT:
                // On socket disconnect the pending start is dropped before the screen closes, so
                // prepaireGame cannot run afterwards.
                handler.removeCallbacks(mStartGameRunnable);
                finish();
                break;
            }
        }
    }

}
