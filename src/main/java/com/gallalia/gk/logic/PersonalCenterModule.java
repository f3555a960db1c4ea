/*
 * Sends personal-center requests: match record, reward list and reward detail, the avatar list,
 * avatar and nickname changes, and level descriptions. Each method fills loopj RequestParams with
 * the server method name and any argument, then passes them to GKHttpWrapper.get with the class
 * the reply is parsed into. Results and errors go only to the caller's RestCallback, and no state
 * is kept.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.personalcenter.AvatarList;
import com.gallalia.gk.model.personalcenter.LevelDescList;
import com.gallalia.gk.model.personalcenter.MatchRecord;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.model.personalcenter.RewardList;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class PersonalCenterModule {
    public static void getMatchRecord(RestCallback<MatchRecord> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "user.get_match_record");
        GKHttpWrapper.get(params, MatchRecord.class, callback);
    }
    
    public static void getRecordList(RestCallback<RewardList> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "");
        GKHttpWrapper.get(params, RewardList.class, callback);
    }
    
    /**
     * order_id is passed through unchanged under the same key, and the reply is parsed as
     * RewardBaseInfo.
     */
    public static void getRewardDetail(String order_id, RestCallback<RewardBaseInfo> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "entity_reward.get_detail");
        params.put("order_id", order_id);
        GKHttpWrapper.get(params, RewardBaseInfo.class, callback);
    }
    
    public static void getAvatarList(RestCallback<AvatarList> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "user.get_avatar_list");
        GKHttpWrapper.get(params, AvatarList.class, callback);
    }
    
    /**
     * The avatar is sent as given. DataCenter is not updated here, so getUserBaseInfoByCache keeps
     * returning the old avatar until getUserBaseInfo runs again.
     */
    public static void modifyAvatar(String avatar, RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "user.update_avatar");
        params.put("avatar", avatar);
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
    
    /**
     * As with modifyAvatar, the cached nickname stays unchanged until getUserBaseInfo refreshes
     * it.
     */
    public static void modifyNickname(String nickname, RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "user.update_nickname");
        params.put("nickname", nickname);
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
    
    /**
     * Uses the per-app level description method, and the reply is parsed as LevelDescList.
     */
    public static void getLevelDesc(RestCallback<LevelDescList> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "user.level_desc_byapp");
        GKHttpWrapper.get(params, LevelDescList.class, callback);
    }
}
