/*
 * Fetches the message list from the server, asking only for messages after the last time held by
 * MessageManage. The request is sent only when DataCenter holds a non-empty RK uid. Otherwise the
 * method returns silently and the callback never runs, so callers cannot count on a reply.
 */
package com.gallalia.gk.logic;

import android.text.TextUtils;

import com.gallalia.gk.app.message.MessageManage;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.message.MessageListResult;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;

public class MessageModule {
    public static void getMessageList(RestCallback<MessageListResult> callback){
    	System.out.println("getMessageList");
        RequestParams params = new RequestParams();
        params.put("method", "message.get_list");
        params.put("time_after", MessageManage.getInstance().getLastTime());
        if (!TextUtils.isEmpty(DataCenter.getDataCenter().getRKUid())) {
            GKHttpWrapper.get(params, MessageListResult.class, callback);
        }
    }
}
