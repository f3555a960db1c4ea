/*
 * Lets the player either reserve and then open a private battle room, or join an existing room by
 * its id, and hands the resulting sign-up to the matching screen. In create mode the OK button
 * works in two steps: the first press asks BattleModule for a room, stores it in mPrivateRoomInfo
 * and sets roomCreatedFlag, and the next press creates that room with the bulletin checkbox
 * choice. The switch icon flips isCreate and swaps which layouts, tips and button labels are
 * shown. A successful create and a successful join both go through signUp, which fills the shared
 * BattleClient and BattleData state before starting MatchingActivity and closing this screen.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.battle.PrivateRoomInfo;
import com.gallalia.gk.model.battle.PrivateRoomTips;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.widget.ToastUtils;

public class PrivateRoomCreateActivity extends FatherFragmentActivity {

    /**
     * True shows create mode. Only the switch button changes it.
     */
    private boolean isCreate = true;

    private LinearLayout mCreateLayout;
    private LinearLayout mSearchLayout;
    private Button mBack;
    private Button mOk;
    private ImageView mSwith;
    private TextView mTitle;
    private TextView mTips;
    private TextView mSearchTips;
    private CheckBox mIsBulletin;
    private EditText mSearchId;
    private TextView mRoomId;

    /**
     * Starts as an empty object so a join by id has something to set room_id on; in create mode a
     * successful reservation replaces it with the server's room.
     */
    private PrivateRoomInfo mPrivateRoomInfo = GacObject.Factory.create(PrivateRoomInfo.class);

    /**
     * True while a reserved room id is held; it decides whether OK reserves a room or creates it,
     * and which label OK shows after a mode switch.
     */
    private boolean roomCreatedFlag = false;

    /**
     * Cost tip from the server, cached so switching back to create mode can restore it; stays
     * empty if the tips request fails.
     */
    private String mTipsStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rkgk_private_room_create);
        // Must run after setContentView, since the lookups search the inflated layout, and before
        // initUI, which uses every view found here.
        findView();
        initUI();
    }

    private void findView() {
        mTitle = (TextView) findViewById(R.id.title);
        mRoomId = (TextView) findViewById(R.id.room_id);
        mTips = (TextView) findViewById(R.id.tips);
        mSearchTips = (TextView) findViewById(R.id.search_tips);
        mCreateLayout = (LinearLayout) findViewById(R.id.create_layout);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchId = (EditText) findViewById(R.id.search_id);
        mIsBulletin = (CheckBox) findViewById(R.id.is_bulletin);

        mBack = (Button) findViewById(R.id.back);
        mOk = (Button) findViewById(R.id.ok);
        mSwith = (ImageView) findViewById(R.id.switch_btn);
    }

    private void initUI() {
        // Asynchronous; the tip text is shown when it arrives and kept in mTipsStr for later mode
        // switches.
        BattleModule.getPrivateRoomTips(new RestCallback<PrivateRoomTips>() {
            @Override
            public void onSuccess(PrivateRoomTips result) {
               mTipsStr = result.getSpend();
               mTips.setText(mTipsStr);
            }

            // Failure is ignored, so the tip area stays empty.
            @Override
            public void onFailure(int restCode, Throwable throwable) {

            }
        });

        mBack.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                finish();
            }
        });

        mOk.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                // First press in create mode reserves a room; a press after a reservation confirms
                // it.
                if (isCreate) {
                    if (roomCreatedFlag) {

                        // Read at the moment of confirmation and made final so the callback can
                        // capture it.
                        final boolean noticeFlag = mIsBulletin.isChecked();
                        // Sends the id reserved by the earlier getPrivateRoom call.
                        BattleModule.createPrivateRoom(noticeFlag,
                                mPrivateRoomInfo.getRoomId(),
                                new RestCallback<SignUp>() {
                            @Override
                            public void onSuccess(SignUp result) {
                                signUp(result);
                            }

                            @Override
                            public void onFailure(int restCode, Throwable throwable) {
                                // the reserved room can no longer be used, so start over
                                if (restCode == 12038) {

                                    // Clearing the flag makes the next OK press reserve a fresh
                                    // room instead of retrying this id.
                                    roomCreatedFlag = false;

                                    mRoomId.setText("?????");
                                    // Checked again because the user may have switched to search
                                    // mode while the request was pending, and that mode's label
                                    // must not be overwritten.
                                    if (isCreate) {
                                        mOk.setText("开房");
                                    }

                                    ToastUtils.showToast(throwable.getMessage(), PrivateRoomCreateActivity.this);
                                } else {
                                    ToastUtils.showToast(throwable.getMessage(), PrivateRoomCreateActivity.this);
                                }
                            }
                        });
                    } else {
                        BattleModule.getPrivateRoom(new RestCallback<PrivateRoomInfo>() {
                            @Override
                            public void onSuccess(PrivateRoomInfo result) {
                                // The stored id is both displayed and reused by the later create
                                // call.
                                mPrivateRoomInfo = result;
                                mRoomId.setText("" + mPrivateRoomInfo.getRoomId());
                                // The new label signals that the next press confirms the room.
                                mOk.setText("确定");
                                roomCreatedFlag = true;
                            }

                            @Override
                            public void onFailure(int restCode, Throwable throwable) {
                                ToastUtils.showToast("网络错误，请重试！", PrivateRoomCreateActivity.this);
                            }
                        });
                    }
                } else {
                    // An empty entry returns without sending a request or showing a message.
                    final String searchIdStr = mSearchId.getEditableText().toString();
                    if (searchIdStr == null || "".equals(searchIdStr)) {
                        return;
                    }


                    BattleModule.signUpPrivateRoom(searchIdStr, new RestCallback<SignUp>() {
                        @Override
                        public void onSuccess(SignUp result) {
                            // Stores the typed id so the room info handed to BattleData by signUp
                            // carries the joined room's id, which the result screen later uses to
                            // rejoin.
                            mPrivateRoomInfo.setProperty("room_id", searchIdStr);
                            signUp(result);
                        }

                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                            // Every failure code is reported the same way, as a room that does not
                            // exist.
                            mSearchTips.setText("您输入的房间号不存在！");
                        }
                    });
                }
            }
        });

        mSwith.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                isCreate = !isCreate;
                if (isCreate) {
                    mTitle.setText("创建房间");
                    mSwith.setImageResource(R.drawable.rkgk_search_room);
                    mTips.setText(mTipsStr);
                    mCreateLayout.setVisibility(View.VISIBLE);
                    mIsBulletin.setVisibility(View.VISIBLE);
                    mSearchLayout.setVisibility(View.GONE);
                    mSearchTips.setVisibility(View.GONE);
                    // The label follows whether a reservation is still held, so switching modes
                    // does not lose a reserved room.
                    if(roomCreatedFlag) {
                        mOk.setText("确定");
                    } else {
                        mOk.setText("开房");
                    }
                } else {
                    mTitle.setText("搜索房间");
                    mSwith.setImageResource(R.drawable.rkgk_create_room);
                    mTips.setText("");
                    mCreateLayout.setVisibility(View.GONE);
                    mIsBulletin.setVisibility(View.GONE);
                    mSearchLayout.setVisibility(View.VISIBLE);
                    mSearchTips.setVisibility(View.VISIBLE);
                    // Reset on each switch into search mode, which also clears any earlier error
                    // message.
                    mSearchTips.setText("请输入五位房间号");
                    mOk.setText("进入");
                }
            }
        });
    }

    /**
     * Sets the player's identity from DataCenter first, then stores the match and sign-up, resets
     * the battle counter to 0 and attaches the room info; finishing afterwards keeps this screen
     * out of the back stack once matching starts.
     */
    private void signUp(SignUp result) {
        BattleClient.getInstance().getPlayer().setRkUid(DataCenter.getDataCenter().getRKUid());
        BattleClient.getInstance().getPlayer().setNickname(DataCenter.getDataCenter().getNickname());
        BattleClient.getInstance().getPlayer().setAvatar(Uri.parse(DataCenter.getDataCenter().getAvatar()));
        BattleData.getInstance().setCurrentMatch(result.getMatchInfo());
        BattleData.getInstance().setSignUp(result);
        BattleData.getInstance().setmCurrentBattleNum(0);
        BattleData.getInstance().setPrivateRoomInfo(mPrivateRoomInfo);

        Intent intent = new Intent(PrivateRoomCreateActivity.this, MatchingActivity.class);
        startActivity(intent);

        finish();
    }
}
