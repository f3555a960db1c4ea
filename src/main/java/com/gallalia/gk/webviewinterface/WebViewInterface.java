/*
 * Exposes Java methods to scripts in a web page so the page can toast, sign up for a match, open
 * app screens, show a reward dialog or open a download link. Most methods post their work to the
 * UI thread handler from GKClient, call the CloseListener and then start an activity. Two
 * network-backed paths, reward details and the leaderboard, show a ProgressDialog and act in a
 * RestCallback. All of them share the host Context and the single listener, so addListener has to
 * be called before any method that reaches close().
 */
package com.gallalia.gk.webviewinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.app.game.GameActivity;
import com.gallalia.gk.app.match.TopBoardFragmentActivity;
import com.gallalia.gk.app.personalcenter.GameItemActivity;
import com.gallalia.gk.app.personalcenter.RealPrideDialogFragment;
import com.gallalia.gk.app.personalcenter.RealPrideViewActivity;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.battle.SignUpFreeListener;
import com.gallalia.gk.battle.SignUpNonFreeListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.model.match.TopBoard;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

import org.json.JSONException;

public class WebViewInterface {

    /**
     * Lets the owner close whatever is showing the page when a script moves the user to another
     * screen.
     */
    public interface CloseListener {
        void close();
    }

    /**
     * Used as a plain Context for intents, but cast to Activity in signUp and FragmentActivity in
     * loadReward, so those paths need such an activity here.
     */
    private Context mContext;

    /**
     * Only one listener is held; a second addListener call replaces the first.
     */
    private CloseListener mListener;

    public WebViewInterface(Context context) {
        mContext = context;
    }

    /**
     * 设置关闭回调
     * @param listener 关闭回调
     */
    public void addListener(CloseListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        // WebView calls bridge methods on a background thread, so the toast and other UI work is
        // posted to the main thread.
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 接口注册报名
     * @param competitionSystemId 赛制id
     * @param matchType 赛制类型（2 免费，0 收费）
     *
     */
    @JavascriptInterface
    public void signUp(final String competitionSystemId, final int matchType) {
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
        // Type 2 uses the free sign-up flow and 0 the paid one; any other value, such as 1, starts
        // no sign-up but still closes the page.
        if (matchType == 2) {
            SignUpFreeListener listener = new SignUpFreeListener((Activity)mContext, competitionSystemId);
            // Passing null as the view runs the button listener's sign-up logic without a clicked
            // widget.
            listener.onClick(null);
        } else if (matchType == 0) {
             SignUpNonFreeListener listener = new SignUpNonFreeListener((Activity)mContext, competitionSystemId);
            listener.onClick(null);
        }

        // Runs after the chosen listener's onClick returns, inside the same posted task.
        mListener.close();
            }
        });
    }

    /**
     *
     * 跳转到充值
     */
    @JavascriptInterface
    public void gotoStore() {
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mListener.close();
                // Opens the same RechargeActivity as gotoRecharge, so both script calls lead to
                // one screen.
                mContext.startActivity(new Intent(mContext, RechargeActivity.class));
            }
        });

    }


    /**
     * 跳转到充值
     */
    @JavascriptInterface
    public void gotoRecharge() {

        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mListener.close();
                mContext.startActivity(new Intent(mContext, RechargeActivity.class));
            }
        });

    }


    /**
     * 跳转到钻石兑换
     */
    @JavascriptInterface
    public void gotoBlueDiamond() {
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                 mListener.close();
                mContext.startActivity(new Intent(mContext, ExchangeActivity.class));
            }
        });
    }

    /**
     * 跳转到游戏道具
     */
    @JavascriptInterface
    public void gotoGameItem() {
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mListener.close();
                mContext.startActivity(new Intent(mContext, GameItemActivity.class));
            }
        });
    }


    /**
     * 跳转到IQ荣耀
     */
    @JavascriptInterface
    public void gotoEntity() {
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mListener.close();
                mContext.startActivity(new Intent(mContext, RealPrideViewActivity.class));
            }
        });
    }

    /**
     * 跳转到更多游戏
     */
    @JavascriptInterface
    public void gotoMoreGame() {
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mListener.close();
                mContext.startActivity(new Intent(mContext, GameActivity.class));
            }
        });
    }

    /**
     * 跳转到排行榜
     */
    @JavascriptInterface
    public void gotoRank() {
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mListener.close();
                // The page is closed first, so the leaderboard request runs after it is gone.
                intoIQTopboard();
            }
        });
    }


    /***
     * 打开下载链接
     * @param downloadUrl 下载连接
     */
    @JavascriptInterface
    public void downloadApk(String downloadUrl) {
        Uri uri = Uri.parse(downloadUrl);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // BROWSABLE limits the handlers to apps that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        mContext.startActivity(intent);
    }


    /***
     * 显示奖励详情
     * @param orderId 订单id
     */
    @JavascriptInterface
    public void gotoRewardDetail(final String orderId) {
        GKClient.getInstance().getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                loadReward(orderId);
            }
        });
    }

    private void loadReward(String orserId) {
        // Shown before the request and dismissed in both callbacks, so it cannot outlive the call.
        final ProgressDialog pDialog = ProgressDialog.newInstance();
        pDialog.setTips("获取数据中");
        pDialog.show();

        PersonalCenterModule.getRewardDetail(orserId, new RestCallback<RewardBaseInfo>() {
            @Override
            public void onSuccess(RewardBaseInfo result) {
                FragmentTransaction ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
                RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
                newFragment.setData(result);
                // The reward dialog is added through the support fragment manager under the tag
                // "real_pride".
                newFragment.show(ft, "real_pride");
                pDialog.dismiss();
                // The page closes only on success; on failure it stays open behind the error
                // toast.
                mListener.close();
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                ToastUtils.showToast("获取数据失败，请重试", mContext);
                pDialog.dismiss();
            }
        });
    }


    /**
     * 进入IQ 排行榜界面
     */
    private void intoIQTopboard() {
        final ProgressDialog dialog = ProgressDialog.newInstance();
        dialog.show();
        final RequestParams params = new RequestParams();
        // Asks the server for the "rank.rank_list" method with the "bcoin" ranking type.
        params.put("method", "rank.rank_list");
        params.put("rank_type", "bcoin");

        GKHttpWrapper.get(params, TopBoard.class, new RestCallback<TopBoard>() {
            @Override
            public void onSuccess(TopBoard result) {
                dialog.dismiss();
                // A null result opens nothing; the progress dialog was already dismissed above.
                if (result != null) {
                    Intent intent = new Intent(mContext, TopBoardFragmentActivity.class);
                    // The player list is passed as a JSON string under "data" for the leaderboard
                    // screen to parse.
                    intent.putExtra("data", result.getAllPlayers().toString());
                    try {
                        // The server's "my_trend" value is stored under the
                        // "history_highest_iq_rank" key. If a key is missing the JSONException is
                        // caught, keys already added stay, and the screen still opens; with
                        // "my_trend" present but "my_rank_desc" absent, only the first extra is
                        // set.
                        intent.putExtra("history_highest_iq_rank", result.getInnerJSONObject().getInt("my_trend"));
                        intent.putExtra("my_rank_desc", result.getInnerJSONObject().getString("my_rank_desc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        mContext.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                // On failure only the dialog is dismissed and no message is shown; the page was
                // already closed by gotoRank.
                dialog.dismiss();
            }
        });
    }
}
