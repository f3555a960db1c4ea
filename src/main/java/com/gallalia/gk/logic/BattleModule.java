/*
 * Builds the server requests for a player's match flow: signing up, pairing, starting a battle,
 * reporting a score, fetching results and ranks, signing out, and private rooms. Each method puts
 * a "method" name and parameters into a fresh RequestParams and hands them to GKHttpWrapper.get
 * with the expected result class and the caller's callback, so results come back only through that
 * callback. Most methods take the match id from the sign-up held by the BattleData singleton, and
 * the score methods also read its current room and match status, so those must be set first. If
 * getSignUp() returns null, the call throws NullPointerException before any request is made. The
 * class holds no state of its own.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.battle.ActivityMatchResult;
import com.gallalia.gk.model.battle.ComplianceFinalResult;
import com.gallalia.gk.model.battle.ComplianceSingleResult;
import com.gallalia.gk.model.battle.FreeMatchResult;
import com.gallalia.gk.model.battle.MatchRank;
import com.gallalia.gk.model.battle.MatchingPair;
import com.gallalia.gk.model.battle.NonFreeBattleResult;
import com.gallalia.gk.model.battle.NonFreeMatchResult;
import com.gallalia.gk.model.battle.PrivateRoomInfo;
import com.gallalia.gk.model.battle.PrivateRoomResult;
import com.gallalia.gk.model.battle.PrivateRoomTips;
import com.gallalia.gk.model.battle.RecordIQ;
import com.gallalia.gk.model.battle.RoundResult;
import com.gallalia.gk.model.battle.ScoreDesc;
import com.gallalia.gk.model.battle.SignOut;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.model.battle.SignUpFixedTime;
import com.gallalia.gk.model.battle.SignUpNum;
import com.gallalia.gk.model.battle.StartBattle;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BattleModule {

    /**
     * Needs no BattleData state, since it sends only the caller's competition system id.
     */
    public static void signUp(String competitionSystemId, final BattleHttpRequestCallback<SignUp> callback) {
        RequestParams p = new RequestParams();
        p.put("competition_system_id", competitionSystemId);
        p.put("method", "match.sign_up");
        GKHttpWrapper.get(p, SignUp.class, callback);
    }

    /**
     * 定时赛报名
     * @param competitionSystemId
     * @param callback
     */
    public static void signUpFixedTime(String competitionSystemId, BattleHttpRequestCallback<SignUpFixedTime> callback) {
        // Same request shape as signUp, differing only in the method name and in parsing the reply
        // as SignUpFixedTime.
        RequestParams params = new RequestParams();
        params.put("competition_system_id", competitionSystemId);
        params.put("method", "match.sign_up_fixedtime");
        GKHttpWrapper.get(params, SignUpFixedTime.class, callback);
    }

    public static void signOutFree(final BattleHttpRequestCallback<GacRestObject> callback) {
        RequestParams p = new RequestParams();
        // Unlike signOut, the match id comes from BattleData's sign-up, and the reply is parsed
        // only as a plain GacRestObject.
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("method", "match.free_sign_out");
        GKHttpWrapper.get(p, GacRestObject.class, callback);
    }

    public static void signOutPrivateRoomMatch(final BattleHttpRequestCallback<GacRestObject> callback) {
        RequestParams p = new RequestParams();
        // Same shape as signOutFree, sent under the private_room method group.
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("method", "private_room.sign_out");

        GKHttpWrapper.get(p, GacRestObject.class, callback);
    }

    /**
     * Both ids come from the caller, so this works even when BattleData holds no sign-up. The
     * callback is the first parameter here, unlike most methods in this class.
     */
    public static void signOut (final BattleHttpRequestCallback<SignOut> callback, String competitionSystemId, String matchId) {
        RequestParams p = new RequestParams();
        p.put("match_id", matchId);
        p.put("competition_system_id", competitionSystemId);
        p.put("method", "match.sign_out");
        GKHttpWrapper.get(p, SignOut.class, callback);
    }

    public static void signOutCompliance(final BattleHttpRequestCallback<GacRestObject> callback, String matchId) {
        // Only the match id is passed in; unlike signOut, no competition system id is sent.
        RequestParams p = new RequestParams();
        p.put("match_id", matchId);
        p.put("method", "match.attainment_sign_out");
        GKHttpWrapper.get(p, GacRestObject.class, callback);
    }

    public static void getMatchingPair(BattleHttpRequestCallback<MatchingPair> callback) {
        RequestParams p = new RequestParams();
        // Both pairing requests send just the current match id and parse the reply as
        // MatchingPair; getCompliancePair differs only in the method name.
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("method", "match.get_pair");
        GKHttpWrapper.get(p, MatchingPair.class, callback);
    }

    public static void getCompliancePair(BattleHttpRequestCallback<MatchingPair> callback) {
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("method", "match.get_attainment_pair");
        GKHttpWrapper.get(p, MatchingPair.class, callback);
    }

    public static void getRecordIQ(BattleHttpRequestCallback<RecordIQ> callback, String player_id) {
        RequestParams p = new RequestParams();
        // The player id is sent as player_uid together with the current match id.
        p.put("player_uid", player_id);
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("method", "user.get_record_iq");
        GKHttpWrapper.get(p, RecordIQ.class, callback);
    }

    public static void startBattle(BattleHttpRequestCallback<StartBattle> callback, String room_id) {
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // The room_id argument is sent under the key battle_id.
        p.put("battle_id", room_id);
        p.put("method", "match.start_battle");
        GKHttpWrapper.get(p, StartBattle.class, callback);
    }

    public static void getRoundResult(BattleHttpRequestCallback<RoundResult> callback) {
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("method", "match.get_round_result");
        GKHttpWrapper.get(p, RoundResult.class, callback);
    }

    /**
     * Tells the server to check the user's match; the result is ignored
     * @param openByGame
     */
    public static void checkUserMatch(boolean openByGame) {
        // String.valueOf sends open_by_game as the text "true" or "false". Callers never hear
        // back, and a failure only prints its stack trace.
        RequestParams p = new RequestParams();
        p.put("method", "match.check_user_match");
        p.put("open_by_game", String.valueOf(openByGame));
        GKHttpWrapper.get(p, GacRestObject.class, new BattleHttpRequestCallback<GacRestObject>() {
            @Override
            public void onSuccess(GacRestObject result) {
            }

            @Override
            public void onFailure(int restcode, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 比赛获取这场比赛中剩余参赛人数
     * @param callback
     */
    public static void getSignUpNum(BattleHttpRequestCallback<SignUpNum> callback) {
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("method", "match.get_sign_up_num");
        GKHttpWrapper.get(p, SignUpNum.class, callback);
    }

    /**
     * Gets the score description of the current competition system
     * @param callback
     */
    public static void getScoreDesc(BattleHttpRequestCallback<ScoreDesc> callback) {
        RequestParams p = new RequestParams();
        // Unlike the other calls, this reads BattleData.getCurrentMatch() instead of the sign-up,
        // so it needs the current match set, not a sign-up.
        p.put("competition_system_id", BattleData.getInstance().getCurrentMatch().getCompetitionSystemId());
        p.put("method", "match.get_score_desc");
        GKHttpWrapper.get(p, ScoreDesc.class, callback);
    }

    public static void submitBattleScore(String battle_score, final BattleHttpRequestCallback<NonFreeBattleResult> callback) {
        // The whole request sits in the try because new JSONObject(battle_score) throws
        // JSONException when the text is not a JSON object. In that case the stack trace is
        // printed, no request is sent and the callback is never called.
        try {
            RequestParams p = new RequestParams();
            // BattleData is read before the score is parsed, so a missing sign-up throws
            // NullPointerException, which this catch does not handle.
            p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            // Parsing and then calling toString sends a re-serialised copy of the object, not the
            // caller's raw text; e.g. an input with extra spaces goes out compacted.
            p.put("battle_score", new JSONObject(battle_score).toString());
            p.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            // Concatenating with "" turns each status number into decimal text, e.g. round 3
            // becomes "3".
            p.put("step", "" + BattleData.getInstance().getMatchStatus().getStep());
            p.put("round", "" + BattleData.getInstance().getMatchStatus().getRound());
            p.put("inning", "" + BattleData.getInstance().getMatchStatus().getInning());
            p.put("method", "match.submit_score");
            GKHttpWrapper.get(p, NonFreeBattleResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getActivityMatchResult(String battle_score, final BattleHttpRequestCallback<ActivityMatchResult> callback) {
        // Same score handling as submitBattleScore, but without step, round and inning. An invalid
        // score likewise ends in a printed stack trace and no callback.
        try {
            RequestParams p = new RequestParams();
            p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            p.put("battle_score", new JSONObject(battle_score).toString());
            p.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            p.put("method", "match.get_activity_match_result");
            GKHttpWrapper.get(p, ActivityMatchResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getFreeMatchResult(String battle_score, final BattleHttpRequestCallback<FreeMatchResult> callback) {
        // Identical to getActivityMatchResult apart from the method name and the FreeMatchResult
        // reply type.
        try {
            RequestParams p = new RequestParams();
            p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            p.put("battle_score", new JSONObject(battle_score).toString());
            p.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            p.put("method", "match.get_free_result");
            GKHttpWrapper.get(p, FreeMatchResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getPrivateRoomMatchResult(String battle_score, final BattleHttpRequestCallback<PrivateRoomResult> callback) {
        // Same score parameters as the free result, sent under the private_room method group.
        try {
            RequestParams p = new RequestParams();
            p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            p.put("battle_score", new JSONObject(battle_score).toString());
            p.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            p.put("method", "private_room.get_result");
            GKHttpWrapper.get(p, PrivateRoomResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getComplianceResult(String battle_score, final BattleHttpRequestCallback<ComplianceSingleResult> callback) {
        // Same score parameters, sent under match.get_attainment_result and parsed as
        // ComplianceSingleResult.
        try {
            RequestParams p = new RequestParams();
            p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            p.put("battle_score", new JSONObject(battle_score).toString());
            p.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            p.put("method", "match.get_attainment_result");
            GKHttpWrapper.get(p, ComplianceSingleResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getComplianceFinalResult(final BattleHttpRequestCallback<ComplianceFinalResult> callback) {
        // Unlike the per-battle result calls, this sends no score, only the match id and
        // BattleData's opponent-left state.
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("is_opponent_left", BattleData.getInstance().isOpponentLeft() ? "0" : "1");
        p.put("method", "match.get_attainment_final_result");
        GKHttpWrapper.get(p, ComplianceFinalResult.class, callback);
    }

    public static void getNonFreeMatchResult(final BattleHttpRequestCallback<NonFreeMatchResult> callback) {
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // Sends only the current match id; unlike the per-battle result calls above, no score is
        // included.
        p.put("method", "match.get_normal_result");
        GKHttpWrapper.get(p, NonFreeMatchResult.class, callback);
    }

    public static void getMatchRank(final BattleHttpRequestCallback<MatchRank> callback) {
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        p.put("method", "match.get_match_rank");
        GKHttpWrapper.get(p, MatchRank.class, callback);
    }

    // 兑换最后的报价
    public static void exchangBargain(int price, final BattleHttpRequestCallback<GacRestObject> callback) {
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // The price goes out as its decimal text under exchange_bcoin_num, e.g. 50 becomes "50".
        p.put("exchange_bcoin_num", "" + price);
        p.put("method", "match.exchange_bargain");
        GKHttpWrapper.get(p, GacRestObject.class, callback);
    }

    // Current rank during the match
    public static void getRankInBattle(RestCallback<GacRestObject> callback) {
        RequestParams p = new RequestParams();
        p.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // Sends the same method and match id as getMatchRank, but parses the reply only as
        // GacRestObject and accepts a plain RestCallback instead of a BattleHttpRequestCallback.
        p.put("method", "match.get_match_rank");
        GKHttpWrapper.get(p, GacRestObject.class, callback);
    }

    /**
     * ============私有房间开始============
     */
    public static void createPrivateRoom(boolean isStarted, String roomNumber, RestCallback<SignUp> callback)
    {
        RequestParams p = new RequestParams();
        // notice is "1" when isStarted is true and "2" otherwise; no other value is ever sent.
        if(isStarted) {
            p.put("notice", "1");
        } else {
            p.put("notice", "2");
        }
        // The room number comes from the caller; none of the private-room calls read BattleData.
        p.put("room_id", roomNumber);
        p.put("method", "private_room.create_room");
        GKHttpWrapper.get(p, SignUp.class, callback);
    }

    public static void getPrivateRoom(RestCallback<PrivateRoomInfo> callback)
    {
        RequestParams p = new RequestParams();
        // Sends only the method name with no caller input; the reply is parsed as PrivateRoomInfo.
        p.put("method", "private_room.create_room_id");
        GKHttpWrapper.get(p, PrivateRoomInfo.class, callback);
    }

    public static void getPrivateRoomTips(RestCallback<PrivateRoomTips> callback)
    {
        RequestParams p = new RequestParams();
        p.put("method", "private_room.index");
        GKHttpWrapper.get(p, PrivateRoomTips.class, callback);
    }

    public static void signUpPrivateRoom(String roomNumber, RestCallback<SignUp> callback)
    {
        RequestParams p = new RequestParams();
        // Joining by room number returns a SignUp, the same reply type as createPrivateRoom and
        // signUp.
        p.put("room_id", roomNumber);
        p.put("method", "private_room.sign_up");
        GKHttpWrapper.get(p, SignUp.class, callback);
    }
    /**
     * ============私有房间结束============
     */
}
