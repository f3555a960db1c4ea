/*
 * Shows the outcome of a private-room match, either as a win view or a lose view with its own
 * music, built from JSON passed in the launching Intent under "privateRoomMatchResult". The chosen
 * view provides the two buttons looked up by id: continue rejoins the same room using the room
 * info that the create/join screen left in BattleData, and back-to-hall goes through BattleCenter.
 * The hardware back key is routed to the back-to-hall button so both exits share one path.
 * onDestroy recycles whichever result view was built.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.battle.PrivateRoomResult;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.storage.DataCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateRoomResultActivity extends FatherFragmentActivity {

    private PrivateRoomResult mFreeMatchResult;
    private PrivateRoomResultWinView mWinView;
    private PrivateRoomResultLoseView mLoseView;
    private View mContinueGameBtn;
    private View mBackToHallBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();

    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key triggers the click, so one press acts once; that event
        // is reported as consumed and every other event goes to default dispatch.
        boolean isFinish = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            mBackToHallBtn.performClick();
        } else {
            isFinish = super.dispatchKeyEvent(event);
        }
        return isFinish;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // findViews builds only one of the two views, so at most one branch runs; the references
        // are dropped after recycling.
        if (mWinView != null) {
            mWinView.removeAllViews();
            mWinView.recycle();
            mWinView = null;
        }
        if (mLoseView != null) {
            mLoseView.recycle();
            mLoseView = null;
        }

        System.gc();
    }
    private void findViews() {
        try {
            mFreeMatchResult = GacObject.Factory.create(
                    new JSONObject(getIntent().getStringExtra("privateRoomMatchResult")),
                    PrivateRoomResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mFreeMatchResult.getWin()) {
            // Passes whether the activity is in portrait so the view can lay itself out for that
            // orientation.
            mWinView = new PrivateRoomResultWinView(this, mFreeMatchResult, mOrientation == Configuration.ORIENTATION_PORTRAIT);
            setContentView(mWinView);
            ((BiBiApplication) getApplication()).backgroundMusic.playBackgroundMusic(
                    R.raw.rkgk_free_win, true);
        } else {
            mLoseView = new PrivateRoomResultLoseView(this, mFreeMatchResult,  mOrientation == Configuration.ORIENTATION_PORTRAIT);
            setContentView(mLoseView);
            ((BiBiApplication) getApplication()).backgroundMusic.playBackgroundMusic(
                    R.raw.rkgk_free_lose, true);
        }

        // These ids belong to buttons inside the result view, so the lookups only work after
        // setContentView has installed it.
        mContinueGameBtn = findViewById(20001);
        mContinueGameBtn.setOnClickListener(mContinueGameListener);
        mBackToHallBtn = findViewById(20002);
        mBackToHallBtn.setOnClickListener(mmBackToHallListener);

    }
    private View.OnClickListener mContinueGameListener = new SoundClickListener() {
        @Override
        public void onSoundClick(View v) {
            ((BiBiApplication) getApplication()).backgroundMusic.playBackgroundMusic(
                    R.raw.rkgk_bg_music, true);
            // Rejoins using the room id stored in BattleData; the private room info already there
            // is left unchanged for the next round.
            BattleModule.signUpPrivateRoom(BattleData.getInstance().getPrivateRoomInfo().getRoomId(), new RestCallback<SignUp>() {
                @Override
                public void onSuccess(SignUp result) {
                    BattleClient.getInstance().getPlayer().setRkUid(DataCenter.getDataCenter().getRKUid());
                    BattleClient.getInstance().getPlayer().setNickname(DataCenter.getDataCenter().getNickname());
                    BattleClient.getInstance().getPlayer().setAvatar(Uri.parse(DataCenter.getDataCenter().getAvatar()));
                    BattleData.getInstance().setCurrentMatch(result.getMatchInfo());
                    BattleData.getInstance().setSignUp(result);
                    // A new match in the same room starts its battle count from 0.
                    BattleData.getInstance().setmCurrentBattleNum(0);

                    Intent intent = new Intent(PrivateRoomResultActivity.this,
                            MatchingActivity.class);
                    startActivity(intent);
                    finish();
                }

                // On failure nothing happens and the screen stays open, though the music has
                // already switched.
                @Override
                public void onFailure(int restCode, Throwable throwable) {

                }
            });
        }
    };

    private View.OnClickListener mmBackToHallListener = new SoundClickListener() {
        @Override
        public void onSoundClick(View v) {
            // The tips text and the flag are passed to BattleCenter, which handles the return to
            // the hall; the music then goes back to the general background track.
            String tips = getResources().getString(R.string.rkgk_back_to_hall_tips);
            BattleCenter.backToGameHall(PrivateRoomResultActivity.this, tips, true);
            ((BiBiApplication) getApplication()).backgroundMusic.playBackgroundMusic(
                    R.raw.rkgk_bg_music, true);
        }
    };
}
