/*
 * Gathers match, user and medal calls to the server, plus cache readers that rebuild the same
 * models locally. Paired methods share DataCenter as their store: getUserBaseInfo and
 * getUserGameProperty write their replies into it, and the matching ByCache methods read it back,
 * returning null until the needed fields are there. getDivisionsByCache parses a JSON string kept
 * in DataCenter, and getMatchByDivisionIdCache reads the match table through DBOpenHelper. The
 * other methods only pass RequestParams to GKHttpWrapper.get and leave the reply to the caller's
 * RestCallback.
 */
package com.gallalia.gk.logic;

import android.database.Cursor;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.db.DBOpenHelper;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.match.ActivityMatchInfo;
import com.gallalia.gk.model.match.ActivityMatchLastRank;
import com.gallalia.gk.model.match.ChooseGame;
import com.gallalia.gk.model.match.DivisionsResult;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.model.match.MatchDesc;
import com.gallalia.gk.model.match.MatchListResult;
import com.gallalia.gk.model.match.MatchPlayerCountResult;
import com.gallalia.gk.model.match.MatchReward;
import com.gallalia.gk.model.match.UserBaseInfo;
import com.gallalia.gk.model.match.UserGameProperty;
import com.gallalia.gk.model.medal.MedalAward;
import com.gallalia.gk.model.medal.MedalListResult;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchModule {
    /**
     * Asks the server for the game selection; the reply is parsed as ChooseGame and goes only to
     * the callback.
     */
    public static void getChooseGame(RestCallback<ChooseGame> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "game.select_game");
        GKHttpWrapper.get(params, ChooseGame.class, callback);
    }
    
    /**
     * Builds a UserBaseInfo from cached values alone and returns null when either value is
     * missing. Callers then get null and can call getUserBaseInfo, which fills this cache.
     */
    public static UserBaseInfo getUserBaseInfoByCache() {
        UserBaseInfo info = null;
        String nickname = DataCenter.getDataCenter().getNickname();
        String avatar = DataCenter.getDataCenter().getAvatar();
        // Only an exact empty string counts as missing here, because "".equals returns false for
        // null.
        if (!"".equals(nickname) && !"".equals(avatar)) {
            info = GacObject.Factory.create(UserBaseInfo.class);
            info.setProperty("nickname", nickname);
            info.setProperty("avatar", avatar);
        }
        return info;
    }
    
    /**
     * Takes no callback. The reply is used only to refresh the cached nickname and avatar that
     * getUserBaseInfoByCache reads, so callers see the result only through that cache.
     */
    public static void getUserBaseInfo() {
        RequestParams params = new RequestParams();
        params.put("method", "user.get_info");
        GKHttpWrapper.get(params, UserBaseInfo.class, new DefaultHttpRequestCallback<UserBaseInfo>() {
            @Override
            public void onSuccess(UserBaseInfo info) {
                // A null reply leaves the earlier cached nickname and avatar untouched.
                if (info != null) {
                    DataCenter.getDataCenter().setNickname(info.getNickname());
                    DataCenter.getDataCenter().setAvatar(info.getAvatar());
                }
            }
        });
    }
    
    /**
     * Rebuilds UserGameProperty from seven cached values, the same ones getUserGameProperty stores
     * on success.
     */
    public static UserGameProperty getUserGamePropertyByCache() {
        UserGameProperty property = null;
        int gameExp = DataCenter.getDataCenter().getCurrGameExp();
        int gameCeilExp = DataCenter.getDataCenter().getCurrGameCeilLevelExp();
        
        int bcoin = DataCenter.getDataCenter().getbCoin();
        String gameLevelTitle = DataCenter.getDataCenter().getCurrGameLevelTitle();
        int masterScore = DataCenter.getDataCenter().getMasterScore();
        int gameIQ = DataCenter.getDataCenter().getGameIQ();
      //获取元宝信息
        int gold=DataCenter.getDataCenter().getIngot();
        // The cache counts as filled only when the level title is non-empty and gameIQ is above
        // -99999. For example, an empty title gives null even when bcoin and exp are set, so
        // callers must handle null.
        if (!"".equals(gameLevelTitle) && gameIQ > -99999) {
            property = GacObject.Factory.create(UserGameProperty.class);
            property.setProperty("game_exp", gameExp);
            property.setProperty("game_ceil_level_exp", gameCeilExp);
            property.setProperty("bcoin", bcoin);
            property.setProperty("game_level_title", gameLevelTitle);
            property.setProperty("master_score", masterScore);
            property.setProperty("game_iq", gameIQ);
            property.setProperty("gold", gold);
        }
        return property;
    }
    
    /**
     * Refreshes the cache that getUserGamePropertyByCache reads; no result is passed to any
     * caller.
     */
    public static void getUserGameProperty() {
        RequestParams params = new RequestParams();
        params.put("method", "user.get_property_byapp");
        GKHttpWrapper.get(params, UserGameProperty.class, 
                new DefaultHttpRequestCallback<UserGameProperty>() {
            @Override
            public void onSuccess(UserGameProperty property) {
                if (property != null) {
                    DataCenter.getDataCenter().setCurrGameLevelTitle(property.getGameLevelTitle());
                    DataCenter.getDataCenter().setBcoin(property.getBcoin());
                    // Experience and its level ceiling are stored together through one setter.
                    DataCenter.getDataCenter().setCurrExpAndCeilExp(property.getGameExp(),
                            property.getGameCeilLevelExp());
                    DataCenter.getDataCenter().setMasterScore(property.getMasterScore());
                    DataCenter.getDataCenter().setGameIQ(property.getGameIQ());
                    DataCenter.getDataCenter().setIngot(property.getGold());
                }
            }
            // Failure only runs the default handling, so the cache keeps its older values.
            @Override
            public void onFailure(int statusCode, Throwable e) {
                super.onFailure(statusCode, e);
            }
        });
    }
    
    /**
     * Returns null both when no divisions string is cached and when the string is not valid JSON;
     * in the second case the error is only printed.
     */
    public static DivisionsResult getDivisionsByCache() {
        String result = DataCenter.getDataCenter().getDivisions();
        if (!"".equals(result)) {
            try {
                JSONObject json = new JSONObject(result);
                return GacObject.Factory.create(json, DivisionsResult.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Server form of the divisions list. This method does not write the reply into the cached
     * string that getDivisionsByCache reads.
     */
    public static void getDivisions(RestCallback<DivisionsResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "match.get_division");
        GKHttpWrapper.get(params, DivisionsResult.class, callback);
    }
    
    /**
     * Loads every cached match of one division from the local match table, opening a new
     * DBOpenHelper on each call. The cursor and the helper are both closed in finally on every
     * path, including the early return of the list.
     */
    public static GacObjectList<Match> getMatchByDivisionIdCache(String divisionId) {
        GacObjectList<Match> matchList = GacObject.Factory.createList(Match.class);
        DBOpenHelper helper = new DBOpenHelper(GKClient.getInstance().getApplicationContext());
        Cursor cursor = null;
        try {
        // quotes are doubled so the id stays inside the SQL string literal
        String sql = " select * from match where division_id='"
                + String.valueOf(divisionId).replace("'", "''") + "'";
        // String.valueOf turns a null id into the text null, so a null id searches for that
        // literal text.
        cursor = helper.select(sql);
        if (cursor != null) {
            // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                String competition_system_id = cursor.getString(
                        cursor.getColumnIndex("competition_system_id"));
                String matchId = cursor.getString(cursor.getColumnIndex("match_id"));
                String matchName = cursor.getString(cursor.getColumnIndex("match_name"));
                int matchRelatedPlayerNum = cursor.getInt(cursor.getColumnIndex(
                        "match_related_player_num"));
                int matchMinPlayerNum = cursor.getInt(cursor.getColumnIndex("match_min_player_num"));
                int matchMaxPlayerNum = cursor.getInt(cursor.getColumnIndex("match_max_player_num"));
                // Stored as an int flag; only the value 1 becomes primary below, and any other
                // value means not primary.
                int primary = cursor.getInt(cursor.getColumnIndex("primary_flag"));
                int matchType = cursor.getInt(cursor.getColumnIndex("match_type"));
                long matchTime = cursor.getLong(cursor.getColumnIndex("match_time"));
                String matchDemand = cursor.getString(cursor.getColumnIndex("match_demand"));
                int matchStatus = cursor.getInt(cursor.getColumnIndex("match_status"));
                Match match = GacObject.Factory.create(Match.class);
                // The division id is taken from the argument, not read from a column.
                match.setDivisionId(divisionId);
                match.setMatchId(matchId);
                match.setCompetitionSystemId(competition_system_id);
                match.setMatchName(matchName);
                match.setMatchRelatedPlayerNum(matchRelatedPlayerNum);
                match.setMatchMinPlayerNum(matchMinPlayerNum);
                match.setMatchMaxPlayerNum(matchMaxPlayerNum);
                match.setPrimary(primary == 1);
                match.setMatchType(matchType);
                match.setMatchTime(matchTime);
                match.setMatchDemand(matchDemand);
                match.setMatchStatus(matchStatus);
                // Type 2 rows use only the match_limit text. Every other type gets a MatchReward
                // built from the three reward columns, so a type 2 match has no reward set here
                // and any other type has no limit set.
                if (match.getMatchType() == 2) {
                    String matchLimit = cursor.getString(cursor.getColumnIndex(
                            "match_limit"));
                    match.setMatchLimit(matchLimit);
                } else {
                    int matchRewardIcon = cursor.getInt(cursor.getColumnIndex(
                            "match_reward_icon"));
                    String matchReward = cursor.getString(cursor.getColumnIndex(
                            "match_reward"));
                    String matchRewardIconUrl = cursor.getString(cursor.getColumnIndex(
                            "match_reward_icon_url"));
                    MatchReward reward = GacObject.Factory.create(MatchReward.class);
                    reward.setReward(matchReward);
                    reward.setIcon(matchRewardIcon);
                    reward.setUrl(matchRewardIconUrl);
                    match.setMatchReward(reward);
                }
                matchList.add(match);
                cursor.moveToNext();
            }
            // An empty list is never returned: no cursor and no rows both end in null, so callers
            // test for null rather than size.
            if (matchList.size() > 0) {
                return matchList;
            }
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        return null;
    }
    
    /**
     * Server list for one division, sent as division_id; the reply is not written to the local
     * match table here.
     */
    public static void getMatchByDivisionId(String divisionId, RestCallback<MatchListResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "match.get_match_list");
        params.put("division_id", divisionId);
        GKHttpWrapper.get(params, MatchListResult.class, callback);
    }
    
    /**
     * The id is sent under competition_system_id and the reply is parsed as MatchDesc.
     */
    public static void getMatchDesc(String competitionSystemId,
            RestCallback<MatchDesc> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "match.get_match_desc");
        params.put("competition_system_id", competitionSystemId);
        GKHttpWrapper.get(params, MatchDesc.class, callback);
    }
    
    /**
     * Asks for player counts per match of one division, keyed by division_id like
     * getMatchByDivisionId.
     */
    public static void getMatchPlayerCount(String divisionId, RestCallback<MatchPlayerCountResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "match.get_match_related_player_num");
        params.put("division_id", divisionId);
        GKHttpWrapper.get(params, MatchPlayerCountResult.class, callback);
    }
    
    /**
     * Both activity calls are keyed on competition_system_id. This one fetches the current info,
     * and the next one fetches the last rank.
     */
    public static void getActivityMatchInfo(String competitionSystemId, 
            RestCallback<ActivityMatchInfo> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "match.activity_match_info");
        params.put("competition_system_id", competitionSystemId);
        GKHttpWrapper.get(params, ActivityMatchInfo.class, callback);
    }
    
    public static void getLastActivityMatchRank(String competitionSystemId,
            RestCallback<ActivityMatchLastRank> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "match.last_activity_rank");
        params.put("competition_system_id", competitionSystemId);
        GKHttpWrapper.get(params, ActivityMatchLastRank.class, callback);
    }
    
    /**
     * The medal calls use the achieve methods. setMedalChecked and getNewMedalAward take the same
     * achieve_id, which they send unchanged.
     */
    public static void getMedalList(RestCallback<MedalListResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "achieve.show");
        GKHttpWrapper.get(params, MedalListResult.class, callback);
    }
    
    public static void setMedalChecked(String achieveId, RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "achieve.check");
        params.put("achieve_id", achieveId);
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
    
    public static void getNewMedalAward(String achieveId, RestCallback<MedalAward> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "achieve.accept_award");
        params.put("achieve_id", achieveId);
        GKHttpWrapper.get(params, MedalAward.class, callback);
    } 
    
    /**
     * The reply is parsed as a plain GacRestObject, so there is no dedicated model for the player
     * info.
     */
    public static void getTopBoardPlayerInfo(String playerUid, RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "rank.user_info");
        params.put("player_uid", playerUid);
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
}
