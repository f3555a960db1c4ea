/*
 * Holds the shared state of the battle in progress as one eagerly created singleton: the current
 * match, room, sign-up result, private-room info, opponent and match status, plus the current
 * battle number, opponent coin and IQ values, compliance progress and whether the opponent left.
 * The sign-up listeners write the match, the sign-up result and the battle number, and the
 * compliance flow also writes the progress array. Other code reads these values back through the
 * getters. Setters store the reference they are given without copying it. Once init() registers
 * the instance as an observer, avatar and nickname notifications are forwarded to the BattleClient
 * player.
 */
package com.gallalia.gk.battle;

import android.net.Uri;

import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.battle.model.Room;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.battle.MatchStatus;
import com.gallalia.gk.model.battle.PrivateRoomInfo;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.model.match.Match;

import java.util.Observable;
import java.util.Observer;

/**
 * 对战数据
 *
 */
public class BattleData implements Observer{
    /**
     * Created when the class loads, so getInstance returns this same object both before and after
     * init().
     */
    private static BattleData mBattleData = new BattleData();

    private Match mCurrentMatch = GacObject.Factory.create(Match.class);
    /**
     * Room, opponent and match status start as new empty objects, so their getters return non-null
     * values until a setter stores null.
     */
    private Room mCurrentRoom = new Room();
    private SignUp signUp = GacObject.Factory.create(SignUp.class);
    private PrivateRoomInfo privateRoomInfo = GacObject.Factory.create(PrivateRoomInfo.class);
    private Participant oponent = new Participant();
    private MatchStatus matchStatus = new MatchStatus();
    private int mCurrentBattleNum;
    private int opponentBcoin;
    private int opponentIq;
    /**
     * Null until setComplianceProgress is called; the compliance sign-up fills it with one entry
     * per inning, each set to 3.
     */
    private int[] complianceProgress;

    private boolean isOpponentLeft = false;

    private BattleData() {
    }

    /**
     * 必须先调用此方法
     */
    public static void init() {
        // Registers the singleton with the notification center; until this runs, avatar and
        // nickname changes are not passed on to the player.
        NotificationCenter.defaultCenter().addObserver(mBattleData);
    }

    public static BattleData getInstance() {
        return mBattleData;
    }

    /**
     * 返回当前的比赛
     * @return
     */
    public Match getCurrentMatch() {
        return mCurrentMatch;
    }

    /**
     * 设置当前的比赛
     * @param match
     */
    public void setCurrentMatch(Match match) {
        this.mCurrentMatch = match;
    }

    /**
     * 返回当前的房间
     * @return Room
     */
    public Room getCurrentRoom() {
        return mCurrentRoom;
    }

    /**
     * 设置当前的房间
     * @param room
     */
    public void setCurrentRoom(Room room) {
        this.mCurrentRoom = room;
    }

    /**
     * 获取报名信息
     * @return
     */
    public SignUp getSignUp() {
        return signUp;
    }

    /**
     * 设置报名信息
     * @param signUp
     */
    public void setSignUp(SignUp signUp) {
        this.signUp = signUp;
    }

    public Participant getOponent() {
        return oponent;
    }

    public void setOponent(Participant oponent) {
        this.oponent = oponent;
    }

    /**
     * 获取当前比赛状态
     * @return
     */
    public MatchStatus getMatchStatus() {
        return matchStatus;
    }

    /**
     * 设置当前比赛状态
     * @param matchStatus
     */
    public void setMatchStatus(MatchStatus matchStatus) {
        this.matchStatus = matchStatus;
    }

    /**
     * 返回当前对战场次
     * @return
     */
    public int getmCurrentBattleNum() {
        return mCurrentBattleNum;
    }

    /**
     * 设置当前对战场次
     * @param mCurrentBattleNum
     */
    public void setmCurrentBattleNum(int mCurrentBattleNum) {
        this.mCurrentBattleNum = mCurrentBattleNum;
    }

    public int getOpponentBcoin() {
        return opponentBcoin;
    }

    public void setOpponentBcoin(int opponentBcoin) {
        this.opponentBcoin = opponentBcoin;
    }

    public int getOpponentIq() {
        return opponentIq;
    }

    public void setOpponentIq(int opponentIq) {
        this.opponentIq = opponentIq;
    }

    /**
     * Returns the stored array itself, so any change the caller makes shows up in the shared
     * state.
     */
    public int[] getComplianceProgress() {
        return complianceProgress;
    }

    public void setComplianceProgress(int[] complianceProgress) {
        this.complianceProgress = complianceProgress;
    }

    public boolean isOpponentLeft() {
        return isOpponentLeft;
    }

    public void setOpponentLeft(boolean isOpponentLeft) {
        this.isOpponentLeft = isOpponentLeft;
    }

    public PrivateRoomInfo getPrivateRoomInfo() {
        return privateRoomInfo;
    }

    public void setPrivateRoomInfo(PrivateRoomInfo privateRoomInfo) {
        this.privateRoomInfo = privateRoomInfo;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null data, and any payload other than a NotificationItem, fails this test and is
        // ignored.
        if (data instanceof NotificationItem) {
            NotificationItem notificationItem = (NotificationItem) data;
            // 101: 头像变更，100: 昵称变更
            if (notificationItem.getType() == NotificationItem.TYPE_AVATAR) {
                // The message is cast to String and parsed as a Uri; a message that is not a
                // String would throw ClassCastException here.
                BattleClient.getInstance().getPlayer().setAvatar(Uri.parse((String) notificationItem.getMessage()));
            } else if (notificationItem.getType() == NotificationItem.TYPE_NICKNAME) {
                BattleClient.getInstance().getPlayer().setNickname((String) notificationItem.getMessage());
            }
        }
    }
}
