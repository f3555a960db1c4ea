/*
 * Wraps the award endpoints. Each method builds a fresh RequestParams with a "method" name plus
 * any id, and passes it to GKHttpWrapper.get together with the expected result class and the
 * caller's callback, so replies arrive only through that callback. The class keeps no state.
 * useInvitationCode alone reads DataCenter; AccountModule.useInvitationCode calls it and sets its
 * used flag on success.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.award.AwardInfo;
import com.gallalia.gk.model.award.AwardItem;
import com.gallalia.gk.model.award.AwardNum;
import com.gallalia.gk.model.award.AwardResult;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;

public class AwardModule {
    public static void getAwardList(DefaultHttpRequestCallback<AwardResult> callback) {
        RequestParams p = new RequestParams();
        p.put("method", "award.award_list");

        GKHttpWrapper.get(p, AwardResult.class, callback);
    }

    public static void getAwardInfo(String award_id, DefaultHttpRequestCallback<AwardInfo> callback) {
        RequestParams p = new RequestParams();
        p.put("award_id", award_id);
        p.put("method", "award.award_info");

        GKHttpWrapper.get(p, AwardInfo.class, callback);
    }

    public static void getAwardShare(DefaultHttpRequestCallback<AwardItem> callback) {
        RequestParams p = new RequestParams();
        p.put("method", "award.add_share");

        GKHttpWrapper.get(p, AwardItem.class, callback);
    }

    public static void getAward(String award_id, DefaultHttpRequestCallback<AwardItem> callback) {
        RequestParams p = new RequestParams();
        p.put("award_id", award_id);
        p.put("method", "award.get_award");

        GKHttpWrapper.get(p, AwardItem.class, callback);
    }

    public static void useInvitationCode(String invitationCode, RestCallback<GacRestObject> callback) {
        RequestParams p = new RequestParams();
        p.put("sender_uid", invitationCode);
        // The invitation code is sent as sender_uid and the current user's id from DataCenter as
        // uuid. Any handling of success, such as recording that the code was used, is left to the
        // callback.
        p.put("uuid", DataCenter.getDataCenter().getRKUid());
        p.put("method", "award.add_invite");

        GKHttpWrapper.get(p, GacRestObject.class, callback);
    }

    public static void getAwardNum(DefaultHttpRequestCallback<AwardNum> callback) {
        RequestParams p = new RequestParams();
        p.put("method", "award.award_num");
        GKHttpWrapper.get(p, AwardNum.class, callback);
    }
}
