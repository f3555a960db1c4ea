/*
 * Static calls for event and lottery server actions. Each sets the "method" key and passes it to
 * GKHttpWrapper.get with the class to type the reply as.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.event.HotEvent;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class EventModule {

    public static void getHotEvent(DefaultHttpRequestCallback<HotEvent> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "event.get_hot");
        GKHttpWrapper.get(params, HotEvent.class, callback);
    }

    /**
     * Shows the lottery, with an optional first-visit marker.
     */
    public static void getLottery(boolean isFirst, DefaultHttpRequestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "lottery.show");
        // The key appears only for a first visit, as the string "true" (isFirst true gives
        // first_into=true). false omits it altogether rather than sending "false".
        if (isFirst) {
            params.put("first_into", "" + isFirst);
        }
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    public static void sendLotteryScratchState(DefaultHttpRequestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "lottery.draw");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
}
