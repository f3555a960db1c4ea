/*
 * Static coordinator for a battle session. It holds flags shared with other classes, such as
 * BattleConnectionListener, which reads disconnectInitiative and clears isBattleStarted. It also
 * handles leaving a battle for the hall and submitting a battle result. Its public entry points
 * post their work to one Handler, so the work runs later on that handler's looper thread. Before
 * every socket disconnect in this class, disconnectInitiative is set to true first, so the
 * connection listener treats the drop as intended and does not redirect or toast. Result
 * submission is one-shot: the first call clears isBattleStarted, which turns later calls into
 * no-ops.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.battle.ActivityMatchResultActivity;
import com.gallalia.gk.app.battle.FreeMatchResultActivity;
import com.gallalia.gk.app.battle.PrivateRoomResultActivity;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.logic.ExceptionModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.battle.ActivityMatchResult;
import com.gallalia.gk.model.battle.FreeMatchResult;
import com.gallalia.gk.model.battle.PrivateRoomResult;
import com.gallalia.gk.model.battle.SignOut;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ToastUtils;

import org.json.JSONObject;

/**
 * 对战对象
 *
 */
public class BattleCenter {

    /**
     * Cleared when leaving for the hall and on the first result submission; while it is false,
     * submitBattleScore does nothing.
     */
    public static volatile boolean isBattleStarted = false;
    /**
     * Set to true just before each disconnect made here; BattleConnectionListener.onDisconnected
     * resets it to false, which marks that one disconnect as intended.
     */
    public static volatile boolean disconnectInitiative = false;// 是否主动断开socket
    /**
     * While true, submitBattleScore skips result submission entirely.
     */
    public static volatile boolean hasPlug = false;

    public static void init() {
    }

    /**
     * Android's no-argument Handler binds to the looper of the thread that initializes this class
     * and fails if that thread has no looper.
     */
    private static Handler handler = new Handler();

    /**
     * 退出到游戏首页
     */
    public static void backToGameHall(final Activity context, final String msg,
                                      final boolean finish) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The flag must be set before disconnecting, so the disconnect callback finds it
                // and skips its own hall redirect and toast.
                BattleCenter.disconnectInitiative = true;
                BattleClient.getInstance().disConnect();
                // Sign-out runs after the socket is closed and reads the current match from
                // BattleData.
                BattleCenter.signOut();

                Intent intent = new Intent(context, HallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // The flag is cleared after the hall is started; the activity is finished only
                // when the caller asks for it.
                BattleCenter.isBattleStarted = false;
                if (finish) {
                    context.finish();
                }
            }
        });

    }

    // 通知服务器你已经退赛
    private static void signOut() {
        // Match type 2 uses the free-table sign-out with no arguments. Other types send the
        // competition system id and the sign-up match id. Failure callbacks only log. Any
        // exception thrown here, such as from a missing match or sign-up, is caught and handled
        // below.
        try {
            if (BattleData.getInstance().getCurrentMatch().getMatchType() == 2) {
                BattleModule.signOutFree(new BattleHttpRequestCallback<GacRestObject>() {

                    @Override
                    public void onSuccess(GacRestObject result) {
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        XLog.i(throwable.getMessage() + ":自由桌退赛出错");
                    }
                });
            } else {
                BattleModule.signOut(
                        new BattleHttpRequestCallback<SignOut>() {

                            @Override
                            public void onSuccess(SignOut result) {
                            }

                            @Override
                            public void onFailure(int restCode,
                                                  Throwable throwable) {
                                XLog.i(throwable.getMessage() + ":非自由桌退赛出错");
                            }
                        },
                        BattleData.getInstance().getCurrentMatch()
                                .getCompetitionSystemId(), BattleData
                                .getInstance().getSignUp().getMatchId());
            }
        } catch (Exception e) {
            // The current match's JSON is uploaded through ExceptionModule only when the match and
            // its JSON exist; the upload's result is ignored.
            if (BattleData.getInstance().getCurrentMatch() != null) {
                if (BattleData.getInstance().getCurrentMatch()
                        .getInnerJSONObject() != null) {
                    if (BattleData.getInstance().getCurrentMatch()
                            .getInnerJSONObject() instanceof JSONObject) {
                        ExceptionModule.uploadException(BattleData
                                        .getInstance().getCurrentMatch()
                                        .getInnerJSONObject().toString(),
                                new RestCallback<GacRestObject>() {
                                    @Override
                                    public void onSuccess(GacRestObject result) {

                                    }

                                    @Override
                                    public void onFailure(int code,
                                                          Throwable throwable) {

                                    }

                                });
                    }
                }
            }
        }
    }


    /**
     * 提交对战结果
     */
    public static void submitBattleScore(final Context context,
                                         final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check and the clearing happen in the same posted task on the handler thread,
                // so two queued submissions produce at most one request.
                if (!hasPlug && isBattleStarted) {
                    isBattleStarted = false;
                    // Other parts of the app are notified that the game activity is no longer
                    // visible before the result request is sent.
                    NotificationCenter.defaultCenter().postNotification(
                            new NotificationItem(
                                    NotificationItem.TYPE_GAME_ACTIVITY_VISIBILITY_CHANGED,
                                    false));


                    // Only match type 2 sends a result, split by the activity-match flag; any
                    // other type just clears the flag and posts the notification.
                    switch (BattleData.getInstance().getCurrentMatch().getMatchType()) {
                        case 2:
                            if(BattleData.getInstance().getCurrentMatch().getIsActivityMatch()){
                                handleActivityBattleResult(result);
                            }else{
                                handleFreeBattleResult(result);
                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sends the raw result string. On success it opens the result screen from the application
     * context, which needs FLAG_ACTIVITY_NEW_TASK, and then toasts the result tips if they are not
     * empty. Errors from showing the tips are swallowed.
     */
    private static void handleActivityBattleResult(final String result){
        BattleModule.getActivityMatchResult(result,new BattleHttpRequestCallback<ActivityMatchResult>() {

            @Override
            public void onSuccess(ActivityMatchResult result) {
                Context context = GKClient.getInstance().getApplicationContext();
                Intent intent=new Intent(context,ActivityMatchResultActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("matchResult", result.getInnerJSONObject().toString());
                context.startActivity(intent);
                try{
                    if (result.getResultTips() != null && !result.getResultTips().equals("")) {
                        ToastUtils.showToast(result.getResultTips(), context);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                super.onFailure(restCode, throwable);
            }

        });
        // The socket is closed right after the request is issued, without waiting for its
        // response; the flag stops this from counting as an unexpected disconnect.
        disconnectInitiative = true;
        BattleClient.getInstance().disConnect();
    }


    /**
     * Same flow as the activity-match handler, except that it uses the free-match request and
     * opens FreeMatchResultActivity.
     */
    private static void handleFreeBattleResult(final String result) {
        BattleModule.getFreeMatchResult(result,
                new BattleHttpRequestCallback<FreeMatchResult>() {

                    @Override
                    public void onSuccess(FreeMatchResult result) {
                        Context context = GKClient.getInstance()
                                .getApplicationContext();
                        Intent intent = new Intent(context,
                                FreeMatchResultActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("matchResult", result
                                .getInnerJSONObject().toString());
                        context.startActivity(intent);
                        try {
                            if (result.getResultTips() != null
                                    && !result.getResultTips().equals("")) {
                                ToastUtils.showToast(result.getResultTips(),
                                        context);
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        super.onFailure(restCode, throwable);
                    }

                });
        disconnectInitiative = true;
        BattleClient.getInstance().disConnect();
    }

    /**
     * Same flow for private rooms, but the JSON goes under the extra key privateRoomMatchResult.
     */
    @SuppressWarnings("unused")
    private static void handlePrivateRoomResult(final String result) {

        BattleModule.getPrivateRoomMatchResult(result,
                new BattleHttpRequestCallback<PrivateRoomResult>() {
                    @Override
                    public void onSuccess(PrivateRoomResult result) {

                        Context context = GKClient.getInstance()
                                .getApplicationContext();
                        Intent intent = new Intent(context,
                                PrivateRoomResultActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("privateRoomMatchResult",
                                result.getInnerJSONObject().toString());
                        context.startActivity(intent);
                        try {
                            if (result.getResultTips() != null
                                    && !result.getResultTips().equals("")) {
                                ToastUtils.showToast(result.getResultTips(),
                                        context);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        super.onFailure(restCode, throwable);
                    }

                });
        disconnectInitiative = true;
        BattleClient.getInstance().disConnect();
    }

}
