/*
 * Static calls for the trumpet (speaker) server actions. Each method builds RequestParams whose
 * "method" key names the server action, adds any arguments, and passes them to GKHttpWrapper.get.
 * The call also carries the model class the response is typed as and the caller's callback, which
 * receives the outcome. No state is kept between calls.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.bulletin.BuySpeakerInfo;
import com.gallalia.gk.model.bulletin.SpeakerLastMsgListResult;
import com.gallalia.gk.model.bulletin.SpeakerMsgListResult;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class BulletinModule {

    /**
     * The only call here with a user argument: the text goes under "message" next to the action
     * name, and the result is typed as SpeakerMsgListResult.
     */
    public static void sendSpeakerMessage(String message, RestCallback<SpeakerMsgListResult> callback) {
        RequestParams params = new RequestParams();
        params.put("message", message);
        params.put("method", "trumpet.add_message");
        GKHttpWrapper.get(params, SpeakerMsgListResult.class, callback);
    }

    /**
     * Sends only the action name, so nothing about the purchase is chosen on the client. The reply
     * is the generic GacRestObject.
     */
    public static void buySpeaker(RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "trumpet.buy_trumpet");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    public static void getSpeakerPrice(RestCallback<BuySpeakerInfo> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "trumpet.trumpet_info");
        GKHttpWrapper.get(params, BuySpeakerInfo.class, callback);
    }

    /**
     * Takes a DefaultHttpRequestCallback instead of a RestCallback, and types the reply as
     * SpeakerLastMsgListResult.
     */
    public static void getSpeakerLastMsg(DefaultHttpRequestCallback<SpeakerLastMsgListResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "trumpet.last_message");
        GKHttpWrapper.get(params, SpeakerLastMsgListResult.class, callback);
    }
}
